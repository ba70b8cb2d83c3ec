package pelvatia.kdc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.honeywell.barcode.HSMDecodeComponent;

/**
 * The camera view component that would be overlaid on top of a camera preview screen to process KDC Software Decoder scanned barcodes.
 * Also this class implemented on top of the Honeywell SDK.
 */
public class KDCSWDecoderComponent extends FrameLayout {

  /**
   * All scanning is delegated to this child, which fills the whole frame.
   */
  private HSMDecodeComponent hsmDecodeComponent;

  /**
   /// Creates a new SW Decoder component with default initializations for all properties
   /// <param name="context">current application context</param>
   */
  public KDCSWDecoderComponent(Context context) {
      super(context);

      hsmDecodeComponent = new HSMDecodeComponent(context);
      // Each constructor passes the same arguments to both the frame and the child, so XML
      // attributes reach the Honeywell component too.
      this.addView(hsmDecodeComponent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
   }

  public KDCSWDecoderComponent(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);

      hsmDecodeComponent = new HSMDecodeComponent(context, attributeSet);
      this.addView(hsmDecodeComponent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
   }

  public KDCSWDecoderComponent(Context context, AttributeSet attributeSet, int defaultStyle) {
      super(context, attributeSet, defaultStyle);

      hsmDecodeComponent = new HSMDecodeComponent(context, attributeSet, defaultStyle);
      this.addView(hsmDecodeComponent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
   }



  @Override
  protected void onDetachedFromWindow() {
      // Adds nothing beyond the superclass behaviour. The child's own detach handling runs as part
      // of it.
      super.onDetachedFromWindow();
   }

  /**
   /// Enable or disable scanning.
   /// <param name="enable">Determines if this scanner is currently enabled</param>
   */
  public void enableScanning(boolean enable)
  {
      hsmDecodeComponent.enableScanning(enable);
  }


}
