/*
 * Pairs a PDF widget annotation with its form field and page number.
 */
package com.dalnedor.android.namirialfea

import com.pdftron.pdf.Field
import com.pdftron.pdf.annots.Widget

internal data class FieldContainer(
    val widget: Widget,
    val field: Field,
    val pageNo: Int
)
