// Stand-in for the PDFTron/Apryse PDFNet SDK save progress callback (unused: callers pass null).
package com.pdftron.sdf;

public interface ProgressMonitor {
}
