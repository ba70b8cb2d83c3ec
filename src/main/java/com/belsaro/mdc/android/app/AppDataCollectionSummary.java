/*
 * Collects per-question summary rows and renders them as an HTML page or an A4 PDF file. Callers
 * add SummaryRow objects, usually built with a SummaryRowGenerator that packs one or more value
 * pairs per question, and rows without any text are dropped. getSummary wraps the collected list
 * in a Summary, adding a placeholder row when nothing was kept. The Summary then writes either an
 * HTML document with inline CSS and links back to questions and record details, or a PDF with one
 * table per question. PDF page events draw optional header and footer images. Title colors come
 * from AppConfig keys, and in the PDF they fall back to fixed defaults.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * Collecting side: holds the Context used for strings, the rows kept so far and a flag that turns
 * true once any row is kept.
 */
public class AppDataCollectionSummary implements AppConfig.ParamsKeys {

    /**
     * The CSS file goes to the app's private files directory. The HTML and PDF go by default to
     * the download folder.
     */
    private static final String CSS_FILE_NAME = "summary.css";
    private static final String HTML_FILE_NAME = "summary.html";
    private static final String PDF_FILE_NAME = "summary.pdf";

    /*
     Constants for HTML
     */
    private static final String HEADER_MARKER = "%HEADER%";
    /**
     * Placeholders placed right after the opening body tag and right before the closing one.
     * getHtmlSummaryFile swaps them for header or footer images, or removes them.
     */
    private static final String FOOTER_MARKER = "%FOOTER%";


    /*
     Constants for PDF
     - Border and background color are HEX color like #EEEEEE
     - Margin are express in point
     */
    private static final int PDF_LEFT_MARGIN = 20;
    /**
     * Margins in points. The left margin is also used as the x position and the top offset of the
     * page header.
     */
    private static final int PDF_RIGHT_MARGIN = 50;
    private static final int PDF_TOP_MARGIN = 80;
    private static final int PDF_BOTTOM_MARGIN = 70;
    /**
     * Both fonts are shared statics. pdfAddRowTable changes their color and size in place, so the
     * last settings carry over to later rows, to the page-number text and to later PDFs.
     */
    private static final Font PDF_TAB_TITLE_FONT = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL);
    private static final Font PDF_TAB_CONTENT_FONT = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);
    private static final int PDF_HEADER_HEIGHT = 40;

    /**
     * Parsed once at class load into ARGB ints with full alpha (0xFFEEEEEE) and turned into a
     * BaseColor where used.
     */
    private static final int PDF_CELL_BORDER_COLOR = Color.parseColor("#EEEEEE");
    private static final int PDF_IMG_CELL_BORDER_COLOR = Color.parseColor("#EEEEEE");
    private static final int PDF_CELL_ODD_BACKGROUND_COLOR = Color.parseColor("#EEEEEE");

    private Context context;
    private ArrayList<SummaryRow> summaryRows = null;
    private boolean hasContent = false;


    /**
     * Starts with an empty list; rows only enter through addContent.
     */
    public AppDataCollectionSummary(Context context) {
        this.context = context;
        summaryRows = new ArrayList<>();
        hasContent = false;
    }

    /**
     * Case-sensitive check for an image extension anywhere after the first character. "photo.jpg"
     * has ".jpg" at index 5 and matches, while ".jpg" alone (index 0) and "PHOTO.JPG" do not. A
     * null value throws.
     */
    private static boolean containsImageFileName(String val) {
        return (   val.indexOf(".jpg") > 0
                || val.indexOf(".png") > 0
                || val.indexOf(".bmp") > 0
                || val.indexOf(".gif") > 0);
    }


    public static String getValContent(String val, boolean addFileProtocol, boolean addFilename) {

        if (containsImageFileName(val)) {
            if (addFileProtocol) {
                val = "<img class='valimg' src='file://" + TextUtils.htmlEncode(val) + "'/>";
            }
            else {
                if (!addFilename) val = "Acquisita sul dispositivo";
            }
        }

        return val;
    }


    /**
     * Image values become an img tag; all other values are HTML-encoded so their text cannot add
     * markup to the page.
     */
    private static String getHtmlValContent(String val) {
        return containsImageFileName(val) ? getValContent(val, true, false) : TextUtils.htmlEncode(val);
    }


    private static String toJsStringContent(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }


    /**
     * Joins with ", " the non-empty TabGen fields whose indexes the question lists for its
     * summary, in the listed order. For example, fields "Rossi", "" and "Roma" give "Rossi, Roma".
     * Returns "" when the question has no summary setting or tg is null, and callers then fall
     * back to val1.
     */
    private static String getValTabGen(Question q, TabGen tg) {

        String result = "";

        if (q.isSummaryPresent() && tg != null) {

            ArrayList<Integer> tabGenFieldIndexes = q.getSummaryTabGenFields();

            for (int index : tabGenFieldIndexes) {
                String value =  tg.getVal(index);
                if (value.length() > 0) {
                    result += ((result.length() == 0) ? value : ", " + value);
                }
            }
        }

        Logger.d("GetValTabGen OF: " + q.getDesc() + "  " + result);

        return result;
    }


    /**
     * Wraps an int color that carries alpha in its top byte, as produced by Color.parseColor. On
     * failure it logs and returns BaseColor(0).
     */
    private static BaseColor getBaseColor(int baseColor) {

        BaseColor color = new BaseColor(0);

        try {
            color = new BaseColor(baseColor);
        } catch (Exception ex) {
            Logger.d("Unable to return BaseColor of: " + baseColor);
        }

        return color;
    }


    /**
     * Expects hex digits without '#', so "EEEEEE" yields 0xFFEEEEEE. A value that does not parse
     * yields defColor instead, and that includes one already starting with '#', which becomes
     * "##...".
     */
    private static BaseColor getBaseColor(String hex, int defColor) {

        BaseColor color = getBaseColor(defColor);

        try {
            color = new BaseColor(Color.parseColor("#" + hex));
        } catch (Exception ex) {
            Logger.d("Unable to return BaseColor of: #" + hex);
        }

        return color;
    }


    // PUBLIC METHODS

    public boolean hasContent() {
        return hasContent;
    }


    /**
     * Rows whose values are all blank after trimming are dropped without error, and hasContent
     * only turns true when a row is kept.
     */
    public void addContent(SummaryRow row) {

        if (row.hasConten()) {
            hasContent = true;
            summaryRows.add(row);
        }
    }

    /**
     * Same filtering, but inserts at the given position. ArrayList.add throws
     * IndexOutOfBoundsException when the index is negative or larger than the current row count.
     */
    public void addContent(SummaryRow row, int localQuestionCounter) {

        if (row.hasConten()) {
            hasContent = true;
            summaryRows.add(localQuestionCounter, row);
        }
    }

    /**
     * When nothing was added, a row built on a new Question with its header hidden carries the
     * not-found message. Adding that row also sets hasContent, provided the message text is not
     * blank, so a second call does not add it again. The Summary receives this same list rather
     * than a copy, so rows added afterwards also appear in it.
     */
    public Summary getSummary() {

        if (!hasContent) {
            // If no content is found then add a row to summary rows with a specific message
            Question q = new Question();
            SummaryRowGenerator summaryRowGenerator = new SummaryRowGenerator(q, true);
            summaryRowGenerator.setVal1(context.getString(R.string.msgSummaryDataNotFound));
            summaryRowGenerator.addRow();

            addContent(summaryRowGenerator.getSummaryRow());
        }

        Summary summary = new Summary(summaryRows);
        summary.context = context;
        return summary;
    }

    /**
     * Static entry point, because the generator's constructor is private.
     */
    public static SummaryRowGenerator getSummaryRowGenerator(Question q, boolean hideQuestionHeader) {
        return new SummaryRowGenerator(q, hideQuestionHeader);
    }


    /**
     * One question's entry: its Question, whether its title block is drawn, an optional tag and
     * the ordered values shown beneath it.
     */
    public static class SummaryRow implements Serializable {

        private static final long serialVersionUID = -4325990170729554816L;

        private Question mCurrentQuestion;
        private boolean hideQuestionHeader;
        private ArrayList<SummaryRowValue> listOfSummaryRowValue;
        private String tag = "";

        /**
         * The list is stored as passed. A SummaryRowGenerator hands over its own list, so the two
         * share it.
         */
        private SummaryRow(Question currentQuestion, boolean hideQuestionHeader, ArrayList listOfSummaryRowValue) {
            this.mCurrentQuestion = currentQuestion;
            this.hideQuestionHeader = hideQuestionHeader;
            this.listOfSummaryRowValue = listOfSummaryRowValue;
        }

        /**
         * @return the mCurrentQuestion
         */
        public Question getQ() {
            return mCurrentQuestion;
        }

        /**
         * Flattens each value into one string for the PDF: the TabGen text or val1, then a newline
         * and val2. The TabGen text is only considered when val1 is non-empty. For example, val1
         * "Rossi" with val2 "note" gives "Rossi\nnote". An empty val1 with val2 "x" gives just
         * "x", which the PDF then lays out as a first line. Every value adds an entry, even when
         * both parts are empty.
         */
        public ArrayList<String> getSummaryRawDataStringList() {

            ArrayList<String> listOfString = new ArrayList<String>();

            for (SummaryRowValue summaryRowValue : listOfSummaryRowValue) {

                StringBuilder result = new StringBuilder();
                String s;

                String tabgeninfo = getValTabGen(mCurrentQuestion, summaryRowValue.getTg());
                if (summaryRowValue.getVal1().length() > 0) {
                    s = (tabgeninfo.length() == 0) ? summaryRowValue.getVal1() : tabgeninfo;
                    result.append(s);
                }

                if (summaryRowValue.getVal2().length() > 0) {
                    result.append(((result.length() > 0) ? "\n" : "") + summaryRowValue.getVal2());
                }

                listOfString.add(result.toString());

            }

            return listOfString;
        }

        /**
         * @return the listOfSummaryRowValue
         */
        public ArrayList<SummaryRowValue> getSummaryRowValueList() {
            return listOfSummaryRowValue;
        }


        /**
         * True once any value has a non-blank val1 or val2 after trimming. The builder keeps
         * growing across values, but the loop stops at the first non-empty result, so the outcome
         * matches checking each value alone.
         */
        public boolean hasConten() {

            boolean hascontent = false;

            StringBuilder result = new StringBuilder();

            for (SummaryRowValue summaryRowValue : listOfSummaryRowValue) {
                result.append(StringUtils.trim(summaryRowValue.getVal1()));
                result.append(StringUtils.trim(summaryRowValue.getVal2()));

                if (result.length() > 0) {
                    hascontent = true;
                    break;
                }
            }

            return hascontent;
        }

        public boolean isHideQuestionHeader() {
            return hideQuestionHeader;
        }


        public void setTag(String tag) {
            this.tag = tag;
        }


        public String getTag() {
            return tag;
        }


        @Override
        public String toString() {
            return "SummaryRow{" +
                    "mCurrentQuestion=" + mCurrentQuestion +
                    ", tag='" + tag + '\'' +
                    ", listOfSummaryRowValue=" + listOfSummaryRowValue +
                    '}';
        }
    }


    /**
     * Builds a SummaryRow step by step. Set val1, val2 and optionally a table record, then call
     * addRow to store them as one value. Repeat as needed, then call getSummaryRow.
     */
    public static class SummaryRowGenerator {

        private Question q;
        private boolean hideQuestionHeader;
        private ArrayList<SummaryRowValue> listOfSummaryRowValue;
        private String val1, val2;
        private TabGenDef tabgendef;
        private TabGen tabgen;

        /**
         * Starts with an empty value list and cleared fields, and tabgendef starts null.
         */
        private SummaryRowGenerator(Question q, boolean hideQuestionHeader) {
            this.q = q;
            this.hideQuestionHeader = hideQuestionHeader;
            this.listOfSummaryRowValue = new ArrayList<SummaryRowValue>();

            resetSubValuesFields();
        }

        /**
         * Clears the per-value fields after each addRow. tabgendef is not cleared, so a definition
         * set once stays attached to every following value until setValTable is called again.
         */
        private void resetSubValuesFields() {
            val1 = "";
            val2 = "";
            tabgen = null;
        }

        public void setVal1(String val1) {
            this.val1 = val1;
        }

        public void setVal2(String val2) {
            this.val2 = val2;
        }

        public void setValTable(TabGenDef tabgendef, TabGen tg) {
            this.tabgendef = tabgendef;
            this.tabgen = tg;
        }

        /**
         * Snapshots the current fields into a new value even when they are all empty. Such values
         * are kept but do not count toward hasConten.
         */
        public void addRow() {
            SummaryRowValue summaryRowValue = new SummaryRowValue(val1, val2, tabgendef, tabgen);
            listOfSummaryRowValue.add(summaryRowValue);
            resetSubValuesFields();
        }

        /**
         * Returns a new SummaryRow over the generator's own list, so values added with addRow
         * after this call also show up in rows already returned.
         */
        public SummaryRow getSummaryRow() {
            return new SummaryRow(q, hideQuestionHeader, listOfSummaryRowValue);
        }
    }


    /**
     * Pair of display strings plus the optional table definition and record they came from. All
     * fields are set once in the constructor.
     */
    public static class SummaryRowValue implements Serializable {

        private static final long serialVersionUID = -6225990170729556486L;

        private String val1;
        private String val2;
        private TabGenDef tgDef;
        private TabGen tg;

        private SummaryRowValue(String val1, String val2, TabGenDef tgDef, TabGen tg) {
            this.val1 = val1;
            this.val2 = val2;
            this.tgDef = tgDef;
            this.tg = tg;
        }

        public String getVal1() {
            return val1;
        }

        public String getVal2() {
            return val2;
        }

        public TabGenDef getTgDef() {
            return tgDef;
        }

        public TabGen getTg() {
            return tg;
        }
    }


    /**
     * Renders a fixed list of rows; every output method walks summaryRows in order.
     */
    public static class Summary implements Serializable {

        private static final long serialVersionUID = 2348711687629668345L;

        private ArrayList<SummaryRow> summaryRows;
        /**
         * Not serialized, so a deserialized Summary has no context. The CSS file and the PDF icon
         * lookups need it.
         */
        private transient Context context;

        private Summary(ArrayList<SummaryRow> summaryRows) {
            this.summaryRows = summaryRows;
        }


        /**
         * Returns the page stylesheet. The three title colors are inserted right after '#', so
         * they must be bare hex digits such as "EEEEEE". Even table rows get a light bottom
         * border, and td.val2 is indented 40px under the val1 column.
         */
        private StringBuilder getCssContent(String titleTextColor, String titleBackgroundColor, String titleBorderColor) {
            StringBuilder css = new StringBuilder();

            css   .append("\n"
                        + " * {\n"
                        + "    -webkit-tap-highlight-color: rgba(0, 0, 0, 0);\n"
                        + " }\n"
                        + " html, body {\n"
                        + " \tmargin:0;\n"
                        + " \tpadding-top:8px;\n"
                        + " \tpadding-bottom:0px;\n"
                        + " \tpadding-left:4px;\n"
                        + " \tpadding-right:0px;\n"
                        + " }\n"
                        + " body {\n"
                        + " \tcolor:#757575;\n"
                        + " }\n"
                        + " a {\n"
                        + " \toutline:0;\n"
                        + " }\n"
                        + " div.title {");

            css    .append("\n \tcolor:#" + titleTextColor + ";");

            css    .append("\n \tbackground-color:#" + titleBackgroundColor + ";");

            css    .append("\n"
                         + " }\n"
                         + " div.title > div.text {\n"
                         + " \tmin-height:32px;");

            css   .append("\n \tborder-bottom:1px #" + titleBorderColor+ " solid;");

            css   .append("\n"
                         + " \tmargin-bottom:5px;\n"
                         + " \tfont-size:14px;\n"
                         + " \tfont-weight:bold;\n"
                         + " }\n"
                         + " div.title > div.icon {\n"
                         + " \tfloat:left;\n"
                         + " \twidth:24px;\n"
                         + " \theight:24px;\n"
                         + " }\n"
                         + " div.title > div.icon > img {\n"
                         + " \twidth:24px;\n"
                         + " \theight:24px;\n"
                         + " }\n"
                         + " div.content {\n"
                         + " \tfont-size:14px;\n"
                         + " \tmargin-bottom:10px;\n"
                         + " }\n"
                         + " div.title > div.text, div.content {\n"
                         + " \tmargin-right:10px;\n"
                         + " \tmargin-left:40px;\n"
                         + " \tline-height:25px;\n"
                         + " }\n"
                         + " table {\n"
                         + " \twidth:100%;\n"
                         + " \tborder-spacing: 0;\n"
                         + " \tborder-collapse: collapse;\n"
                         + " }\n"
                         + " table td {\n"
                         + " \tvertical-align:middle;\n"
                         + " }\n"
                         + " table tr:nth-child(even) td {\n"
                         + " \t border-bottom-style: solid;\n"
                         + " \t border-width: 1px;\n"
                         + " \t border-color: #F6F6F6;\n"
                         + " }\n"
                         + " table td.val1 {\n"
                         + " \tvertical-align:middle;\n"
                         + " }\n"
                         + " table td.val2 {\n"
                         + " \tpadding-left:40px;\n"
                         + " \tvertical-align:middle;\n"
                         + " }\n"
                         + " table td.val3 {\n"
                         + " \twidth:1%;\n"
                         + " }\n"
                         + " table td.val3 img {\n"
                         + " \twidth:32px;\n"
                         + " \theight:32px;\n"
                         + " \tvertical-align:middle;\n"
                         + " }\n"
                         + " table img.valimg {\n"
                         + " \twidth:100%;\n"
                         + " \tmargin-top:7px;\n"
                         + " }");

            return css;
        }


        /**
         * Writes the same stylesheet to the app's private files directory using the platform
         * default encoding. Write errors are only logged, and the File is returned whether or not
         * writing succeeded.
         */
        private File createCssContent(String titleTextColor, String titleBackgroundColor, String titleBorderColor)  {

            StringBuilder css = getCssContent(titleTextColor, titleBackgroundColor, titleBorderColor);

            // Write content to file
            File dst = new File(context.getFilesDir(), CSS_FILE_NAME);
            try ( FileOutputStream cssOutput = new FileOutputStream(dst); ){
                cssOutput.write(css.toString().getBytes());
            } catch (Exception e) {
                Logger.e(e);
            }

            return dst;
        }


        /**
         * Real questions (idd above zero) get the icon for their type from the summary assets.
         * Null or placeholder questions get the spacer image. The path is used as an img src in
         * the HTML page.
         */
        private String getQuestionImageName(Question q) {
            String imgFileName;

            if (q != null && q.getIdd() > 0) imgFileName = "/android_asset/summary/ab_type_" + q.getTipo() + ".png";
            else                             imgFileName = "/android_asset/summary/ab_type_spacer.png";

            return imgFileName;
        }


        /**
         * Reads the type icon from the app assets for the PDF. A null question, a missing asset or
         * a read error yields an empty array. The caller's Image.getInstance then fails and falls
         * back to an empty cell.
         */
        private byte[] getQuestionImageBytes(Question q) {

            byte[] byteArray = new byte[0];
            String assetImgFileName = "";

            try {
                assetImgFileName = "summary/ab_type_" + q.getTipo() + ".png";

                InputStream inputStream = context.getAssets().open(assetImgFileName);
                byteArray = IOUtils.toByteArray(inputStream);

            } catch (Exception ex) {
                Logger.w("AppDatacollectionSummary.getQuestionImageBytes unable to retrieve bytes from file " + assetImgFileName);
            }

            return byteArray;
        }


        /**
         * Builds the whole page as one string. It starts with inline CSS from the configured title
         * colors, then adds an optional title block and a table of values for each row.
         * HEADER_MARKER and FOOTER_MARKER are left in the body for getHtmlSummaryFile to replace
         * or remove.
         */
        private String getHtmlFileContent() {

            // Every tag is opened through this '<' constant.
            final char LT = '<';

            StringBuilder html = new StringBuilder();

            AppConfig appConfig = AppConfig.getInstance();

            String titleBackgroundColor = appConfig.getStringValue("guicustomsummarytitlebackgroundcolor");
            String titleBorderColor     = appConfig.getStringValue("guicustomsummarytitlebordercolor");
            String titleTextColor       = appConfig.getStringValue("guicustomsummarytitletextcolor");

            // Config colors may be given with or without '#'. The CSS puts its own '#' in front,
            // so a leading one is dropped here.
            if (titleBackgroundColor.startsWith("#")) titleBackgroundColor = titleBackgroundColor.substring(1);
            if (titleBorderColor    .startsWith("#")) titleBorderColor     = titleBorderColor    .substring(1);
            if (titleTextColor      .startsWith("#")) titleTextColor       = titleTextColor      .substring(1);

            html  .append(""
                    + "\n   " + LT + "!DOCTYPE html>"
                    + "\n   " + LT + "html>"
                    + "\n   " + LT + "head>"
                      // Must declare charset
                    + "\n       " + LT + "meta charset='UTF-8'/>"
                      // All style are reported here
                    + "\n       " + LT + "style type='text/css'>")
                    .append(getCssContent(titleTextColor, titleBackgroundColor, titleBorderColor).toString())
                    .append("\n\t\t" + LT + "/style>"
                    + "\n   " + LT + "/head>"
                    + "\n   " + LT + "body>" + HEADER_MARKER);

            // The question description is inserted as markup, unlike the values below, which go
            // through encoding.
            for (SummaryRow summaryRow : summaryRows) {

                Question q = summaryRow.getQ();
                String questionDescriptionHTML = q.getDesc();

                // Add question desc
                boolean gotoEnabled = (summaryRow.getQ().getIdd() > 0 && !summaryRow.getQ().isHideGotoInSummary());

                if (!summaryRow.isHideQuestionHeader()) {

                    // A clickable title calls goToQuestion on the page's htmlsummary object with
                    // the question's idd. It is used only for real questions that are not marked
                    // to hide navigation.
                    if (gotoEnabled) {
                        html  .append(""
                                + "\n   " + LT + "div class='title' onClick='htmlsummary.goToQuestion(" + summaryRow.getQ().getIdd() + ")'>")
                                .append(""
                                + "\n       " + LT + "div class='icon'>" + LT + "img src='" + getQuestionImageName(q) + "' alt=''/>" + LT + "/div>")
                                .append(""
                                + "\n       " + LT + "div class='text'>" + questionDescriptionHTML + LT + "/div>")
                                .append(""
                                + "\n   " + LT + "/div>");
                    }
                    else {
                        html  .append(""
                                + "\n   " + LT + "div class='title'>")
                                .append(""
                                + "\n       " + LT + "div class='icon'>" + LT + "img src='" + getQuestionImageName(q) + "' alt=''/>" + LT + "/div>")
                                .append(""
                                + "\n       " + LT + "div class='text'>" + questionDescriptionHTML + LT + "/div>")
                                .append(""
                                + "\n   " + LT + "/div>");
                    }
                }

                // Add question content
                html  .append(""
                        + "\n\t\t" + LT + "div class='content'>"
                        + "\n\t\t\t" + LT + "table>");

                // A value with both parts yields two table rows: val1 plus an empty cell, then
                // val2 plus the detail icon. A value with only val1 keeps the icon on its single
                // row. A value with only val2 produces an empty row followed by the val2 row.
                for (SummaryRowValue tabVal : summaryRow.getSummaryRowValueList()) {

                    boolean hasVal1 = (tabVal.getVal1().length() > 0);
                    boolean hasVal2 = (tabVal.getVal2().length() > 0);
                    // The detail link needs the definition, the record and a definition with more
                    // than one field.
                    boolean showDetail = (tabVal.getTgDef() != null && tabVal.getTg() != null  && tabVal.getTgDef().hasMoreOneFields());

                    html.append(""
                            + "\n\t\t\t\t" + LT + "tr>");

                    // First display first column
                    if (hasVal1) {
                        // First priority of display is to be assigned at a specific tab def field in summary
                        String tabGenDefVal = getValTabGen(summaryRow.getQ(), tabVal.getTg());

                        // Insert a new column like this <td>...</td>
                        html.append(""
                                + "\n\t\t\t\t\t" + LT + "td class='val1'>"
                                + ((tabGenDefVal.length() == 0) ? getHtmlValContent(tabVal.getVal1()) : TextUtils.htmlEncode(tabGenDefVal))
                                + LT + "/td>");

                        // If second columns present then insert a new empty column
                        if (hasVal2 && showDetail) html.append(""
                                + "\n\t\t\t\t\t" + LT + "td>" + LT + "/td>");
                    }

                    // If second columns present then continue to insert other columns like this <td>...</td>
                    if (hasVal2) {

                        // Closes the current row and opens a new one, so val2 always sits on its
                        // own row below.
                        StringBuilder htmlColumns = new StringBuilder();
                        htmlColumns.append("\n\t\t\t\t" + LT + "/tr>"
                                + "\n\t\t\t\t" + LT + "tr>");

                        htmlColumns.append(""
                                + "\n\t\t\t\t\t" + LT + "td class='val2'>" + getHtmlValContent(tabVal.getVal2()) + "" + LT + "/td>");

                        // Table name and record key go through toJsStringContent before being
                        // placed in the javascript: link that calls showRecordDetail.
                        if (showDetail) htmlColumns.append(""
                                + "\n\t\t\t\t\t" + LT + "td class='val3'>"
                                + LT + "a href='javascript:htmlsummary.showRecordDetail(\"" + toJsStringContent(tabVal.getTg().getTabName()) + "\",\"" + toJsStringContent(tabVal.getTg().getKey()) + "\");'>"
                                + LT + "img src='/android_asset/summary/record_detail.png' alt=''/>"
                                + LT + "/a>"
                                + "" + LT + "/td>");

                        html.append(htmlColumns);

                    } else {

                        //If the second is not present then  displays the icon in the first row
                        if (showDetail)     html.append(""
                                + "\n\t\t\t\t\t" + LT + "td class='val3'>"
                                + LT + "a href='javascript:htmlsummary.showRecordDetail(\"" + toJsStringContent(tabVal.getTg().getTabName()) + "\",\"" + toJsStringContent(tabVal.getTg().getKey()) + "\");'>"
                                + LT + "img src='/android_asset/summary/record_detail.png' alt=''/>"
                                + LT + "/a>"
                                + "" + LT + "/td>");

                    }

                    // Close row
                    html.append(""
                            + "\n\t\t\t\t" + LT + "/tr>");
                }

                // Close content
                html  .append(""
                        + "\n\t\t\t" + LT + "/table>"
                        + "\n\t\t" + LT + "/div>");
            }

            // Close html
            html  .append(""
                    + FOOTER_MARKER
                    + "\n   " + LT + "/body>"
                    + "\n" + LT + "/html>");

            String resultHtml = html.toString();

            // Replace local language escaping
            // Per far apparire gli slash usati nell'Italiano alle lettere accentate
            resultHtml = StringUtils.replace(resultHtml, "??", "&agrave;");
            resultHtml = StringUtils.replace(resultHtml, "??", "&egrave;");
            resultHtml = StringUtils.replace(resultHtml, "??", "&egrave;");
            resultHtml = StringUtils.replace(resultHtml, "??", "&igrave;");
            resultHtml = StringUtils.replace(resultHtml, "??", "&ograve;");
            resultHtml = StringUtils.replace(resultHtml, "??", "&ugrave;");

            return resultHtml;
        }


        /**
         * The overloads pass empty image names, which skip the header and footer, and/or a null
         * target, which selects summary.html in the download folder.
         */
        public File getHtmlSummaryFile() {
            return getHtmlSummaryFile("", "", null);
        }


        public File getHtmlSummaryFile(File summaryHtmlFile) {
            return getHtmlSummaryFile("", "", summaryHtmlFile);
        }


        public File getHtmlSummaryFile(String summaryHeaderHtmlImgFilename, String summaryFooterHtmlImgFilename) {
            return getHtmlSummaryFile(summaryHeaderHtmlImgFilename, summaryFooterHtmlImgFilename, null);
        }


        /**
         * Renders the page, swaps the markers for optional header and footer images, writes the
         * result and returns the target File. A write failure is only logged, and the File is
         * still returned.
         */
        public File getHtmlSummaryFile(String summaryHeaderHtmlImgFilename, String summaryFooterHtmlImgFilename, File summaryHtmlFile) {

            String htmlContent;

            htmlContent  = getHtmlFileContent();

            String localDownloadFolder = AppResources.getDownloadFolder();

            // Add Header Image
            if (summaryHeaderHtmlImgFilename != null && summaryHeaderHtmlImgFilename.length() > 0) {
                // Resources are downloaded under their lower-cased name: the check and the img tag use it.
                summaryHeaderHtmlImgFilename = localDownloadFolder + "/" + summaryHeaderHtmlImgFilename.toLowerCase();

                // The image is used only if the lower-cased file exists in the download folder;
                // otherwise its marker is removed below. For example, "Logo.PNG" is looked up as
                // logo.png in that folder.
                File summaryHeaderHtmlImgFile = new File(summaryHeaderHtmlImgFilename);
                if (summaryHeaderHtmlImgFile.exists()) {

                    // The image fills the page width. It is followed by an empty title block
                    // holding the spacer icon, which sets it apart from the first question.
                    String imgTag = "<img src='" + summaryHeaderHtmlImgFilename + "' style='width:100%'/>";
                    String emptyQuestionImage = "    <div class='icon'><img src='" + getQuestionImageName(null) + "' alt=''/></div>";

                    String replacementText = "<table class='mainTable' border='0' cellpadding='3' cellspacing='0'>" +
                            "<tr><td>" + imgTag + "</td></tr>" +
                            "</table><br/><div class='title'>" + emptyQuestionImage + "    <div class='text'></div></div><br/>";

                    htmlContent = StringUtils.replace(htmlContent, HEADER_MARKER, replacementText);
                }
            }

            // Add Footer Image
            if (summaryFooterHtmlImgFilename != null && summaryFooterHtmlImgFilename.length() > 0) {
                summaryFooterHtmlImgFilename = localDownloadFolder + "/" + summaryFooterHtmlImgFilename.toLowerCase();

                File summaryFooterHtmlImgFile = new File(summaryFooterHtmlImgFilename);
                if (summaryFooterHtmlImgFile.exists()) {
                    String emptyQuestionImage = "    <div class='icon'><img src='" + getQuestionImageName(null) + "' alt=''/></div>";
                    String imgTag = "<img src='" + summaryFooterHtmlImgFilename + "' style='width:100%'/>";

                    String replacementText = "<br/><div class='title'>" + emptyQuestionImage + "    <div class='text'></div></div><br/>" +
                            "<table class='mainTable' border='0' cellpadding='3' cellspacing='0'>" +
                            "<tr><td>" + imgTag + "</td></tr>" +
                            "</table><br/>";

                    // The footer mirrors the header: an empty title block with the spacer icon,
                    // then the full-width image.
                    htmlContent = StringUtils.replace(htmlContent, FOOTER_MARKER, replacementText);
                }
            }

            // Remove marker header and footer and get result Html
            htmlContent = StringUtils.replace(htmlContent,HEADER_MARKER,"");
            htmlContent = StringUtils.replace(htmlContent,FOOTER_MARKER,"");

            // Write content to file
            File html;
            // An existing file at the target path is overwritten.
            if (summaryHtmlFile == null) html = new File(AppResources.getDownloadFolder(), HTML_FILE_NAME);
            else                         html = summaryHtmlFile;

            // getBytes uses the platform default charset, while the page itself declares UTF-8.
            try (FileOutputStream htmlOutput = new FileOutputStream(html);){
                htmlOutput.write(htmlContent.getBytes());
            } catch (Exception e) {
                Logger.e(e);
            }

            return html;
        }


        /**
         * One-column table at full page width; each question block ends up as a cell in it.
         */
        private PdfPTable pdfGetMainTable(Document document) {

            PdfPTable result = new PdfPTable(1); // 1 column

            result.setWidthPercentage(100f); // 100% Width

            return result;
        }


        /**
         * Borderless cell with 8 pt padding that collects the nested tables of one or more summary
         * rows.
         */
        private PdfPCell pdfGetMainTableCell() {

            PdfPCell result = new PdfPCell();

            result.setBorder(Rectangle.NO_BORDER);
            result.setPadding(8);

            return result;
        }


        /**
         * completeRow makes the cell fill its own row in the one-column table.
         */
        private void pdfMainTableAddRow(PdfPTable mainTable, PdfPCell mainCell) {
            mainTable.addCell(mainCell);
            mainTable.completeRow();
        }


        /**
         * Adds one row's two-column table to mainCell. It starts with an optional header line
         * holding the type icon and the plain-text description. Each value then follows as one or
         * two lines in the wide column. A value naming an image file is drawn as the image, and a
         * failure to load it propagates so that getPdfSummaryFile returns null.
         */
        private void pdfAddRowTable(PdfPCell mainCell, SummaryRow summaryRow) throws Exception {

            PdfPTable table = new PdfPTable(2); // A table that has 2 columns

            table.setWidthPercentage(100);  // 100% Width
            // Column widths are relative: the first takes 10% for the icon or an empty spacer, the
            // second 90% for text.
            table.setWidths(new float[]{0.1f, 0.9f});

            String questionDescriptionHTML = summaryRow.getQ().getDesc();
            // Html.fromHtml strips the markup the description may carry, since the PDF cell shows
            // plain text.
            questionDescriptionHTML = Html.fromHtml(questionDescriptionHTML).toString();

            ArrayList<String> summaryRawDataStringList = summaryRow.getSummaryRawDataStringList();

            PdfPCell cell;

            AppConfig appConfig = AppConfig.getInstance();

            String titleBackgroundColor = appConfig.getStringValue("guicustomsummarytitlebackgroundcolor");
            String titleBorderColor     = appConfig.getStringValue("guicustomsummarytitlebordercolor");
            String titleTextColor       = appConfig.getStringValue("guicustomsummarytitletextcolor");

            if (!summaryRow.isHideQuestionHeader()) {

                // Because the title font is a shared static, this color stays set for later rows
                // and later PDFs.
                PDF_TAB_TITLE_FONT.setColor(getBaseColor(titleTextColor, Color.BLACK));

                // Add Question Image
                try {
                    byte[] imageBytes = getQuestionImageBytes(summaryRow.getQ());
                    Image image = Image.getInstance(imageBytes);
                    image.scaleToFit(22, 22);
                    image.setAlignment(Image.MIDDLE);

                    cell = new PdfPCell(image);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal Center
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // No icon for this question type: an empty first column keeps the description in the second
                    cell = new PdfPCell(new Phrase(""));
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);
                }

                // Add Question Desc
                cell = new PdfPCell(new Phrase(questionDescriptionHTML, PDF_TAB_TITLE_FONT));
                cell.setPaddingBottom(10);
                cell.setUseAscender(true);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT); // Horizontal Align Left
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // Vertical Bottom

                cell.setBorderWidthBottom(1f);
                cell.setBorder(Rectangle.BOTTOM);
                cell.setBackgroundColor(getBaseColor(titleBackgroundColor, Color.LTGRAY));
                cell.setBorderColor(getBaseColor(titleBorderColor, Color.DKGRAY));

                table.addCell(cell);
            }

            // Add Row Content
            boolean doNotPad = false;
            // doNotPad turns true after the first single-line value and stays true. From then on,
            // two-line values get 20 pt of indent on their first line and 40 pt instead of 20 on
            // their second. oddRow flips before every line, counting val1 and val2 lines together,
            // so every second line is shaded.
            boolean oddRow   = true;

            PDF_TAB_CONTENT_FONT.setColor(getBaseColor(Color.DKGRAY));

            for (String rawData : summaryRawDataStringList) {

                // The raw string joins its parts with a newline. One token means a first line
                // only; two tokens mean a val2 line follows. val1 takes token 1 and val2 takes
                // token 2.
                StringTokenizerUtils strTok = new StringTokenizerUtils(rawData, "\n");

                int strTokLength = strTok.size();

                String val1 = "";
                String val2 = "";

                if (strTokLength > 0) {
                    val1 = Html.fromHtml(strTok.getString(1)).toString();
                    PDF_TAB_CONTENT_FONT.setSize(12f);
                }

                // With two tokens the size is already 10 pt before either cell is built;
                // single-line values use 12 pt.
                if (strTokLength > 1) {
                    val2 = Html.fromHtml(strTok.getString(2)).toString();
                    PDF_TAB_CONTENT_FONT.setSize(10f);
                }

                // First column valued with empty string
                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(cell);


                // Second column valued with information ( val1 or value returned from a TabGenDef )
                if (containsImageFileName(val1)) {
                    // val1 is taken as a file path here. The image is scaled to fit 300 by 300 pt
                    // and centered, and a path that cannot be loaded throws out of this method.
                    Image image = Image.getInstance(val1);
                    image.scaleToFit(300f, 300f);
                    image.setAlignment(Image.MIDDLE);

                    cell = new PdfPCell(image);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal Center
                    cell.setPadding(4);
                }
                else {
                    cell = new PdfPCell(new Phrase(val1, PDF_TAB_CONTENT_FONT));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT); // Horizontal Left
                    cell.setPaddingBottom(6);
                    if (strTokLength > 1) cell.setPaddingLeft((doNotPad) ? 20 : 0);
                }

                cell.setBorder(Rectangle.NO_BORDER);
                // The flag flips before the test. For values A (one line) and B (two lines), A is
                // plain, B's first line is shaded and B's second line is plain.
                if ((oddRow = !oddRow) == true) {
                    cell.setBackgroundColor(getBaseColor(PDF_CELL_ODD_BACKGROUND_COLOR));
                }

                table.addCell(cell);

                // Complete Row
                table.completeRow();

                //  IF VALUE 2 is present then add a new row with val2
                if (strTokLength > 1) {


                    // First column valued with empty string and without borders ( not show val2 )
                    cell = new PdfPCell(new Phrase(""));
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    // Second column valued and without borders
                    cell = new PdfPCell(new Phrase(val2, PDF_TAB_CONTENT_FONT));
                    cell.setPaddingLeft(doNotPad ? 40 : 20);
                    cell.setPaddingBottom(6);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT); // Horizontal Left
                    cell.setBorder(Rectangle.NO_BORDER);
                    if ((oddRow = !oddRow) == true) {
                        cell.setBackgroundColor(getBaseColor(PDF_CELL_ODD_BACKGROUND_COLOR));
                    }

                    table.addCell(cell);

                    // Complete Row
                    table.completeRow();
                }


                // Note if the second columns not present it indent/pad the next value
                if (strTokLength == 1) doNotPad = true;
            }

            // Add table at main cell and return result
            mainCell.addElement(table);
        }


        /**
         * Same defaults as the HTML overloads: empty image names and summary.pdf in the download
         * folder.
         */
        public File getPdfSummaryFile() {
            return getPdfSummaryFile("", "", null);
        }


        public File getPdfSummaryFile(File summaryPdfFile) {
            return getPdfSummaryFile("", "", summaryPdfFile);
        }


        public File getPdfSummaryFile(String summaryHeaderPdfImgFilename, String summaryFooterPdfImgFilename) {
            return getPdfSummaryFile(summaryHeaderPdfImgFilename, summaryFooterPdfImgFilename, null);
        }


        /**
         * Builds the whole PDF in one pass over summaryRows and returns the written file.
         */
        public File getPdfSummaryFile(String summaryHeaderPdfImgFilename, String summaryFooterPdfImgFilename, File summaryPdfFile) {
            // Write PDF to local file
            File dst;
            if (summaryPdfFile == null) dst = new File(AppResources.getDownloadFolder(), PDF_FILE_NAME);
            else                        dst = summaryPdfFile;

            // Any failure while building the document is logged and turns the result into null,
            // and the file may already exist partly written. That includes an image that cannot be
            // loaded and an exception thrown by the page events.
            try (FileOutputStream pdfOutput = new FileOutputStream(dst);){

                // A4 with margins in points. The top and bottom margins leave room for the header
                // and footer drawn by TableHeader.
                Document document = new Document(PageSize.A4, PDF_LEFT_MARGIN, PDF_RIGHT_MARGIN, PDF_TOP_MARGIN, PDF_BOTTOM_MARGIN);

                PdfWriter writer = PdfWriter.getInstance(document, pdfOutput);
                // The page event is registered before open so that onOpenDocument runs.
                writer.setPageEvent(new TableHeader(summaryHeaderPdfImgFilename, summaryFooterPdfImgFilename));

                document.open();

                // Add general table with one row
                PdfPTable mainTable = pdfGetMainTable(document);
                PdfPCell mainCell  = pdfGetMainTableCell();

                // Add rows
                for (SummaryRow summaryRow : summaryRows) {

                    // If question header are required to show then add current row to table mainTable
                    if (!summaryRow.isHideQuestionHeader()) {
                        // A visible header first flushes the current main cell and then starts a
                        // new one, so rows with hidden headers are appended to the cell of the row
                        // before them. When the first row shows its header, the initial empty cell
                        // becomes a padded blank first row.
                        pdfMainTableAddRow(mainTable, mainCell);
                        mainCell = pdfGetMainTableCell();
                    }

                    // Update mainCell object
                    pdfAddRowTable(mainCell, summaryRow);
                }

                // After update add row to main table
                pdfMainTableAddRow(mainTable, mainCell);

                // Add resulting table to pdf document
                document.add(mainTable);

                // Close document
                document.close();
            } catch (Exception e) {
                Logger.e(e);
                dst = null; // Pdf not created
            }

            return dst;
        }

        /**
         * @return the summaryRows
         */
        public ArrayList<SummaryRow> getSummaryRows() {
            return summaryRows;
        }

    }


    /**
     * Page event that draws a header line with an image and the page number, and a footer line
     * with an image. Each line is drawn only when its image file exists.
     */
    private static class TableHeader extends PdfPageEventHelper {

        private PdfTemplate total;
        private String header;
        private String headerImgFileName = "";
        private String footerImgFileName = "";

        public void setHeader(String header) {
            this.header = header;
        }

        /**
         * Names are resolved in the download folder as given, without lower-casing. A name whose
         * file does not exist leaves its field empty, which turns that line off.
         */
        public TableHeader(String summaryHeaderPdfImgFilename, String summaryFooterPdfImgFilename) {

            if (summaryHeaderPdfImgFilename != null && summaryHeaderPdfImgFilename.length() > 0) {
                summaryHeaderPdfImgFilename = AppResources.getDownloadFolder() + "/" + summaryHeaderPdfImgFilename;

                File summaryHeaderPdfImgFile = new File(summaryHeaderPdfImgFilename);
                if (summaryHeaderPdfImgFile.exists()) {
                    headerImgFileName = summaryHeaderPdfImgFilename;
                }
            }

            if (summaryFooterPdfImgFilename != null && summaryFooterPdfImgFilename.length() > 0) {
                summaryFooterPdfImgFilename = AppResources.getDownloadFolder() + "/" + summaryFooterPdfImgFilename;

                File summaryFooterPdfImgFile = new File(summaryFooterPdfImgFilename);
                if (summaryFooterPdfImgFile.exists()) {
                    footerImgFileName = summaryFooterPdfImgFilename;
                }
            }
        }


        /**
         * Creates a 30 by 16 pt template on the page content once, when the document opens.
         */
        public void onOpenDocument(PdfWriter writer, Document document) {
            total = writer.getDirectContent().createTemplate(30, 16);
        }


        /**
         * Runs once per finished page, so every page gets the same header and footer plus its own
         * page number.
         */
        public void onEndPage(PdfWriter writer, Document document) {

            PdfPTable table;

            //  Draw Header line if Header image available
            if (headerImgFileName.length() > 0) {
                try {
                    table = new PdfPTable(2); // 2 columns

                    // Table width is the A4 width less both margins: 595 - 50 - 20 = 525 pt.
                    int headerWidth = (int) (PageSize.A4.getWidth() - document.rightMargin() - document.leftMargin());
                    table.setTotalWidth(headerWidth);
                    table.setLockedWidth(true);
                    table.getDefaultCell().setFixedHeight(PDF_HEADER_HEIGHT);

                    Image img = Image.getInstance(headerImgFileName);
                    // Scales the image to 40 pt high, so an image 200 units tall gets 40 / 200 *
                    // 100 = 20 percent. getHeight returns a float, so the division is not
                    // truncated.
                    img.scalePercent(PDF_HEADER_HEIGHT / img.getHeight() * 100);

                    // Add image cell
                    PdfPCell cell = new PdfPCell(img);
                    cell.setPadding(2);
                    cell.setBorderColor(getBaseColor(PDF_IMG_CELL_BORDER_COLOR));
                    cell.setBorder(Rectangle.BOTTOM);
                    table.addCell(cell);

                    // add page number
                    cell = new PdfPCell(new Phrase(String.format("Pagina %d", writer.getPageNumber()), PDF_TAB_CONTENT_FONT));
                    cell.setBorderColor(getBaseColor(PDF_IMG_CELL_BORDER_COLOR));
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT); // Horizontal Right
                    cell.setBorder(Rectangle.BOTTOM);
                    table.addCell(cell);

                    // Places the table's top-left corner at x 20 and y 822 (842 - 20). All rows
                    // are drawn straight onto the page content, outside the document flow.
                    table.writeSelectedRows(0, -1, PDF_LEFT_MARGIN, PageSize.A4.getHeight() - PDF_LEFT_MARGIN, writer.getDirectContent());
                } catch (Exception de) {
                    // ExceptionConverter is unchecked, so a failure here escapes the page event
                    // and reaches the catch in getPdfSummaryFile.
                    throw new ExceptionConverter(de);
                }
            }

            // Draw Footer line if Footer image available
            if (footerImgFileName.length() > 0) {
                try {
                    table = new PdfPTable(1); // 1 column

                    int headerWidth = (int) (PageSize.A4.getWidth() - document.rightMargin() - document.leftMargin());
                    table.setTotalWidth(headerWidth);
                    table.setLockedWidth(true);
                    table.getDefaultCell().setFixedHeight(PDF_HEADER_HEIGHT);

                    Image img = Image.getInstance(footerImgFileName);
                    // Same 40 pt height scaling as the header image.
                    img.scalePercent(PDF_HEADER_HEIGHT / img.getHeight() * 100);

                    // Add image cell
                    PdfPCell cell = new PdfPCell(img);
                    cell.setPadding(2);
                    cell.setBorderColor(getBaseColor(PDF_IMG_CELL_BORDER_COLOR));
                    cell.setBorder(Rectangle.TOP);
                    table.addCell(cell);

                    // The footer's top edge sits 65 pt above the page bottom, inside the 70 pt
                    // bottom margin.
                    table.writeSelectedRows(0, -1, PDF_LEFT_MARGIN, 65f, writer.getDirectContent());
                } catch (Exception de) {
                    throw new ExceptionConverter(de);
                }
            }

        }
    }


}
