/*
 * Opens a PDF from a path or from bytes, unlocks it with a password and indexes every valid widget
 * annotation by its field name. Field, page number and signature field lookups are then answered
 * from that index. Both constructors create the map first, then load the document and scan all
 * pages under a read lock. Lookups read only the map, so they reflect the document as it was at
 * construction. A failure to open the document surfaces as FCInvalidDocumentException.
 */
package com.dalnedor.android.namirialfea

import com.dalnedor.android.namirialfea.exceptions.FCInvalidDocumentException
import com.pdftron.common.PDFNetException
import com.pdftron.pdf.Annot
import com.pdftron.pdf.Field
import com.pdftron.pdf.PDFDoc
import com.pdftron.pdf.Page
import com.pdftron.pdf.annots.Widget
import com.pdftron.pdf.utils.Utils
import java.io.File
import java.util.LinkedHashMap

class NamPdfHelper {
    /**
     * Insertion-ordered, so getSignatureFields follows the order of first appearance; a later
     * widget with the same field name replaces the earlier entry.
     */
    private val widgetsByName: MutableMap<String, FieldContainer>
    private val pdfDoc: PDFDoc

    val pdfDocument: PDFDoc
        get() = pdfDoc

    @Throws(FCInvalidDocumentException::class)
    constructor(docPath: String, docPassword: String) {
        widgetsByName = LinkedHashMap()

        pdfDoc = getPDFDoc(docPath, docPassword)
        loadWidgets(pdfDoc)
    }

    @Throws(FCInvalidDocumentException::class)
    constructor(docContent: ByteArray, docPassword: String) {
        widgetsByName = LinkedHashMap()

        pdfDoc = getPDFDoc(docContent, docPassword)
        loadWidgets(pdfDoc)
    }

    private fun loadWidgets(doc: PDFDoc) {
        // This flag lets finally release the read lock only if lockRead succeeded.
        var lock = false
        try {
            doc.lockRead()
            lock = true

            val pageItor = doc.pageIterator

            while(pageItor.hasNext()) {
                val page = pageItor.next() ?: continue

                for(i in 0 until page.numAnnots) {
                    val annot = page.getAnnot(i)
                    // Only valid widget annotations are indexed; all other annotation types are
                    // ignored.
                    if(annot.isValid && (annot.type == Annot.e_Widget)) {
                        val widget = Widget(annot)
                        val annotField = widget.field

                        val key = annotField.name
                        val pageIndex = page.index
                        val fieldContainer = FieldContainer(widget, annotField, pageIndex)

                        widgetsByName[key] = fieldContainer
                    }
                }
            }

        } catch (exc: PDFNetException) {
            // The error is printed and swallowed, so the helper keeps whatever widgets were
            // indexed before the failure.
            exc.printStackTrace()
        } finally {
            if(lock) Utils.unlockReadQuietly(doc)
        }
    }

    @Throws(PDFNetException::class)
    fun getSignatureFields(): ArrayList<Field> {
        val array = ArrayList<Field>()

        val fieldContainers = widgetsByName.values
        for(container in fieldContainers) {
            if(container.field.type == Field.e_signature) {
                array.add(container.field)
            }
        }

        return array
    }

    fun getField(fieldName: String): Field? {
        val container = widgetsByName[fieldName] ?: return null
        return container.field
    }

    fun getFieldPageNumber(fieldName: String): Int {
        // An unknown name returns 0; otherwise the result is the Page.index captured at load time.
        val container = widgetsByName[fieldName] ?: return 0
        return container.pageNo
    }

    @Throws(PDFNetException::class)
    fun getFieldPage(fieldName: String): Page? {
        val container = widgetsByName[fieldName] ?: return null
        // Returns null when the name is unknown or the container has no widget.
        return container.widget?.page
    }

    companion object {
        @Throws(FCInvalidDocumentException::class)
        fun getPDFDoc(path: String, password: String): PDFDoc {
            // The whole file is read into memory; if the path cannot be read, readBytes throws
            // IOException rather than FCInvalidDocumentException.
            val pdfDocBytes = File(path).readBytes()
            return getPDFDoc(pdfDocBytes, password)
        }

        @Throws(FCInvalidDocumentException::class)
        fun getPDFDoc(content: ByteArray, password: String): PDFDoc {
            return try {
                val pdfDoc = PDFDoc(content)
                // Any PDFNetException from parsing or from security setup is rethrown as
                // FCInvalidDocumentException, with an empty message if it has none.
                pdfDoc.initSecurityHandler(password)
                pdfDoc
            }
            catch(exc: PDFNetException) {
                exc.printStackTrace()
                throw FCInvalidDocumentException(exc.message?:"")
            }
        }
    }

}
