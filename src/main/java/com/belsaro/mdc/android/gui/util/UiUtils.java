package com.belsaro.mdc.android.gui.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.amulyakhare.textdrawable.TextDrawable;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class UiUtils implements AppConfig.ParamsKeys {

	/**
	 * Restituisce la dimensione del display di default
	 * 
	 */
	public static Point getDisplaySize(Context mContext) {
		Point size = new Point();		
		((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * Converte il valore fornito da dip a pixel
	 * 
	 */
	public static int dipToPixel(Context context, float dipValue) {
	    // The cast truncates. At density 1.5, 15 dp gives 22.5, which becomes 22 px.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
	}
	
	public static int spToPixel(Context context, float spValue) {
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
	}

	/**
	 * Starts a new share intent
	 * 
	 * @param context   	The activity in foreground
	 * @param subject		Subject
	 * @param text			Text to share
	 * @param file			File to share including the attachment
	 * @param fileMimeType 	Attachment Mime type
	 *
	 */
	public static void shareContent(Context context, String subject, String text, File file, String fileMimeType) {

		try {
			// A null file is skipped by the list overload, so the share then goes out as text
			// only.
			ArrayList<File> files = new ArrayList<>();
			files.add(file);
			shareContent(context, subject, text, files, fileMimeType);
		} catch (Exception e) {
			Logger.e(e);
		}

	}

	/**
	 * Starts a new share intent with multiple attachments
	 * 
	 * @param context   	The activity in foreground
	 * @param subject		Subject
	 * @param text			Content to share
	 * @param files			List of files to share including each attachment
	 * @param fileMimeType 	Attachment Mime type
	 *
	 */
	public static void shareContent(Context context, String subject, String text, ArrayList<File> files, String fileMimeType){

		boolean atLeastOne = false;

		// Inizializza il puntatore al FRM MODEL
		FrmModel frmModel = (FrmModel)context;

		try {

			// Create a new list of uri suitable for the file to share
			ArrayList<Uri> arrUris = new ArrayList<>();

			if (files != null) {

				for (File file : files) {

					if (file != null) {

						String filePath = file.getAbsolutePath();
						String baseName = FileNameUtils.getBaseName(filePath);
						// Lowercased, so "Report.PDF" is shared as "Report.pdf".
						String ext = FileNameUtils.getExtension(filePath).toLowerCase();

						// Another app cannot be given a URI to a private file, so a copy in public
						// downloads is shared instead. A file with the same name there is
						// replaced.
						if (AppResources.isPrivateFile(filePath)) {

							// Create a new file in downloads
							File fileToShare = new File(AppResources.getPublicDownloadFolder(), baseName + "." + ext);

							// Copy the file to public downloads
							FileUtils.copyFile(file, fileToShare);

							// Add the file to the array list
							arrUris.add( FileProvider.getUriForFile(context, "com.belsaro.mdc.android.gui.ibmobile.provider", fileToShare) );

						} else {

							// Adds the files to send to the list of parameters
							arrUris.add( FileProvider.getUriForFile(context, "com.belsaro.mdc.android.gui.ibmobile.provider", file) );

						}

						atLeastOne = true;

					}
				}

			}

			// Build the share intent
			Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			i.setType(fileMimeType);
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			// The text is parsed as HTML, so markup in it is interpreted, not sent literally.
			i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));

			// Attach attachments
			if (atLeastOne) {
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.putExtra(android.content.Intent.EXTRA_STREAM, arrUris);
			}

			// Start the new activity
			context.startActivity(i);

		} catch (Exception e) {
			// Errors are logged only. The caller is not told that the share failed.
			Logger.e(e);
		}

	}

	/**
	 * Open external viewer for the given file
	 * 
	 * @param context		Actual active context
	 * @param file			File to open with an external app
	 * @param fileMimeType	Mime type associated to the file to open
	 *
	 */
	public static void openLocalContentWithExternalApp(Context context, File file, String fileMimeType) {

		// Inizializza il puntatore al FRM MODEL
		FrmModel frmModel = (FrmModel)context;

		try {

			File fileToOpen;

			// Get the absolute path of the provided file
			String filePath = file.getAbsolutePath();

			// Get the extension of the file to open
			String ext = FileNameUtils.getExtension(filePath).toLowerCase();

			if (AppResources.isPrivateFile(filePath)) {

				// Create a new file in downloads
				fileToOpen = new File(AppResources.getPublicDownloadFolder(), "toshare." + ext);

				// Copy the file to public downloads
				FileUtils.copyFile(file, fileToOpen);

			} else {

				// Use the actual file
				fileToOpen = file;

			}

			// Generates new file uri
			Uri uriToOpen = FileProvider.getUriForFile(context, "com.belsaro.mdc.android.gui.ibmobile.provider", fileToOpen);

			// Create a new intent to open the file
			Intent i = new Intent(Intent.ACTION_VIEW);

			// Needed when the context is not an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// Without a MIME type the receiving app must infer the type from the URI.
			if ((fileMimeType != null) && (!fileMimeType.isEmpty())) {
				i.setDataAndType(uriToOpen, fileMimeType);
			} else {
				i.setData(uriToOpen);
			}

			// Open the new external app
			context.startActivity(i);

		} catch (Exception e) {
			Logger.e(e);
		}

	}

	/**
	 * Apre MDC Messenger App
	 * 
	 * @param context   Activity in foreground
	 * @param roomName	room to join
	 * 
	 * @return true se il metodo trova l'app MDMC Messenger installata nel device, false altrimenti
	 *
	 */
	public static boolean openMdcMessenger(final Context context, String roomName) {

		boolean mdmcFound = false;

		try {
			
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(""); 

			if (intent != null) {
				
				AppLogin.UserParams userParams = AppLogin.getInstance().getUserParams();

				intent.putExtra("mdmc_mdode", 1);
				intent.putExtra("mdmc_room_name", StringUtils.trim(roomName));
				intent.putExtra("mdmc_login_username", userParams.getServerUser());
				intent.putExtra("mdmc_login_password", userParams.getServerPwd());
				context.startActivity(intent);
				mdmcFound = true;
				
			} else {
				
				MessageDialog.showDialog(context, "", context.getResources().getString(R.string.msgMessengerNotFoundDownloadIt), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no), "", 0, 0, new MessageDialog.DialogCallback() {
					@Override
					public void onPositiveButton(String editTextValue) {
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=")));
						} catch (android.content.ActivityNotFoundException anfe) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=")));
						}
					}
				});
				
			}
			
		} catch (Exception e) {
			Logger.e(e);
		}

		// This is true only when the launch intent was started. The install dialog path always
		// returns false.
		return mdmcFound;
		
	}

	/**
	 * Apre l'app Android MDC del progetto indicato passandole i  
	 * valori dell'utente in uso 
	 * 
	 * @param context   	Activity in foreground
	 * @param abbrProject	the project abbreviation appended to the package name
	 * @param dlgShowInstall	Se true e l'app non è installata viene proposta l'installazione
	 * @param mdcAppStoreUrl	indirizzo per il Download dell'app (se vuoto viene tentato l'avvio sul playstore).
	 * 
	 * @return true se il metodo trova l'app MDC installata, false altrimenti
	 *
	 */
	public static boolean openMdcApp(final Context context, String abbrProject, boolean dlgShowInstall, final String mdcAppStoreUrl) {

		// A null abbrProject throws here, outside the try. For example, "ABC" gives the package
		// suffix "abc".
		final String packageId = "com.belsaro.mdc.android.gui." + abbrProject.toLowerCase();

		boolean mdcAppFound = false;

		try {

			Intent intent;

			// From Android 11, package visibility hides other packages, so the app is found by
			// querying activities that answer the custom action rather than by package name.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
				PackageManager pm = context.getPackageManager();
				Intent scanIntent = new Intent("com.belsaro.mdc.action.OPEN_APP");
				List<ResolveInfo> resolveInfos = pm.queryIntentActivities(scanIntent, 0);
				ResolveInfo resolveInfo = null;
				for (ResolveInfo info : resolveInfos) {
					// The case-insensitive match mirrors the lowercased packageId.
					if (info.activityInfo.packageName.equalsIgnoreCase(packageId)) {
						resolveInfo = info;
						break;
					}
				}
				if (resolveInfo != null) {
					intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}else {
					intent = null;
				}
			} else {
				intent = context.getPackageManager().getLaunchIntentForPackage(packageId);
			}

			if (intent != null) {

				AppLogin.UserParams userParams = AppLogin.getInstance().getUserParams();

				// The user and password are attached only when the target package is signed with
				// the same certificate as this app. The timeout is always sent.
				if (context.getPackageManager().checkSignatures(context.getPackageName(), packageId) == PackageManager.SIGNATURE_MATCH) {
					intent.putExtra("mdcintentextrauser", userParams.getServerUser());
					intent.putExtra("mdcintentextrapwd", userParams.getServerPwd());
				}
				// The timeout is sent as a string of milliseconds. For example, 30 minutes is
				// "1800000".
				intent.putExtra("mdcintentextratimeout", String.valueOf(userParams.getSessionTimeoutMillis()));

				context.startActivity(intent);
				mdcAppFound = true;

			} else {

				if (dlgShowInstall) {

					MessageDialog.showDialog(context, "", context.getResources().getString(R.string.msgMdcAppNotFoundDownloadIt), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no), "", 0, 0, new MessageDialog.DialogCallback() {
						@Override
						public void onPositiveButton(String editTextValue) {

							// Verifica se utilizzare l'url passato oppure il market
							if (mdcAppStoreUrl.isEmpty()) {

								// Esegue un tentativo con il normale valore di store
								try {
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}

							} else {

								// Esegue un tentativo con il market personale
								try {
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mdcAppStoreUrl)));
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}

							}

						}
					});

				}

			}

		} catch (Exception e) {
			Logger.e(e);
		}

		return mdcAppFound;
		
	}

	/**
	 * Return the given drawable resource colorized using the given color
	 * 
	 * @param context   	Calling context (e.g., Activity)
	 * @param drawableIcon	the source icon to colorize
	 * @param color			the new color to apply to the icon
	 *
	 */
	public static Drawable getColorizedDrawable(Context context, int drawableIcon, int color) {

		Drawable drawable = null;

		try {

			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);

			// mutate() keeps the filter from reaching other drawables that share this resource's
			// state. Any failure, such as a missing resource, returns null.
			drawable = context.getResources().getDrawable(drawableIcon).mutate();
			drawable.setColorFilter(colorFilter);
			
		} catch (Exception e) {
		}

		return drawable;

	}
	
	/**
	 * The given drawable is filtered in place without mutate(), so drawables sharing its state
	 * change too.
	 */
	public static Drawable getColorizedDrawable(Drawable drawable, int color) {
		try {
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
			drawable.setColorFilter(colorFilter);
		} catch (Exception e) {
		}
		return drawable;
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap whose opaque pixels take the given color (SRC_IN keeps the
	 * source alpha). The source is left untouched. Any failure returns null.
	 */
	public static Bitmap getColorizedBitmap(Bitmap srcBitmap, int color) {

		Bitmap bitmapResult = null;

		try {

			Paint mPaint = new Paint();
			PorterDuffColorFilter redColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
			mPaint.setColorFilter(redColorFilter);

			Bitmap src = srcBitmap;
			Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

			// Create the new forecolored bitmap
			Canvas cv = new Canvas(dest);
			cv.drawBitmap(src, 0, 0, mPaint);

			bitmapResult = dest;

		} catch (Exception ex) {
		}

		return bitmapResult;

	}
	
	/**
	 * Returns a new ARGB_8888 copy with zero saturation. Any failure returns null.
	 */
	public static Bitmap getGreyScaleBitmap(Bitmap srcBitmap) {

		Bitmap bitmapResult = null;

		try {

			Paint paint = new Paint();

			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);

			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			paint.setColorFilter(filter);

			Bitmap src = srcBitmap;
			Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

			// Create the new grey scale bitmap
			Canvas cv = new Canvas(dest);
			cv.drawBitmap(src, 0, 0, paint);

			bitmapResult = dest;

		} catch (Exception ex) {
		}
		
		return bitmapResult;
		
	}
	
	/**
	 * alpha ranges from 0 (invisible) to 255 (unchanged). For example, 128 draws the copy at about
	 * half opacity. Any failure returns null.
	 */
	public static Bitmap getAlphaBitmap(Bitmap srcBitmap, int alpha) {

		Bitmap bitmapResult = null;

		try {

			Paint paint = new Paint();
			paint.setAlpha(alpha);

			Bitmap src = srcBitmap;
			Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

			// Create the new translucent bitmap
			Canvas cv = new Canvas(dest);
			cv.drawBitmap(src, 0, 0, paint);

			bitmapResult = dest;

		} catch (Exception ex) {
		}
		
		return bitmapResult;
		
	}
	
	/**
	 * Return, if exists, the background color of the given view
	 * 
	 * @param view			view to analyze
	 *
	 */
	public static Integer getBackgroundColor(View view) {
		
		Integer vwBackgroundColor = null;
		
		try {
			// A null background, or any background that is not a ColorDrawable, fails the cast
			// here, and null is returned.
			vwBackgroundColor = ((ColorDrawable) view.getBackground()).getColor();
		} catch (Exception ex) {
		}
		
		return vwBackgroundColor;
		
	}

	/**
	 * Indicates if the first char in a given string is above 0xDEA8 (rendered with the icon font)
	 * 
	 * @param fullText
	 */
	public static boolean isFirstCharUnicode(String fullText) {
		// Only one UTF-16 unit is compared. Empty input gives false, and null throws.
		if (fullText.length() > 0) {
			return (fullText.substring(0,1).charAt(0) > 57000);
		} else {
			return false;
		}
	}
	
	/**
	 * Restituisce il drawable del primo carattere del testo fornito. 
	 * 
	 * @param subject			testo a cui deve essere generata la drawable
	 * @param subjectFontSize	dimensione dello stesso
	 *
	 */
	public static Drawable getFirstCharAsDrawable(Context context, String subject, int subjectFontSize) {
		return getFirstCharAsDrawable(context, subject, subjectFontSize, 0);
	}

	/**
	 * Restituisce il drawable del primo carattere del testo fornito. 
	 * 
	 * @param subject			testo a cui deve essere generata la drawable
	 * @param subjectFontSize	dimensione dello stesso
	 * @param subjectFontColor	colore dello stesso forzato, se 0 viene utilizzato quello di default
	 *
	 */
	public static Drawable getFirstCharAsDrawable(Context context, String subject, int subjectFontSize, int subjectFontColor) {
		
		String cleanSubject = StringUtils.trim(subject);
		boolean isUnicodeChar = UiUtils.isFirstCharUnicode(cleanSubject);
		String firstChar = "";
		
		// Take the first char of the text
		if (cleanSubject.length() > 0) {
			firstChar = cleanSubject.substring(0,1);
		}
							
		TextDrawable.IConfigBuilder configBuilder = TextDrawable.builder().beginConfig();
		
		// Se è unicode forza la font
		if (isUnicodeChar) {

			// Instantiate the icon font
			Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/segmdl2.ttf");
			configBuilder.useFont(iconFont);

		} else {
			// Esprime il char in uppercase in caso di lettera
			firstChar = firstChar.toUpperCase();
		}

		configBuilder.fontSize(subjectFontSize);
		if (subjectFontColor != 0)
			configBuilder.textColor(subjectFontColor);
		
		// The drawable is round, on a transparent background, so only the character shows.
		return configBuilder.endConfig().buildRound(firstChar, Color.TRANSPARENT);
		
	}
	
	public static InputFilter getEmojiFilter() {

		// Inhibit emoji
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// If any character in the inserted text matches, the whole insertion is dropped,
				// including ordinary letters pasted alongside it. Combining accents such as "e"
				// followed by U+0301 are rejected as well.
				for (int index = start; index < end; index++) {

					int type = Character.getType(source.charAt(index));

					if (type == Character.SURROGATE ||
							type == Character.NON_SPACING_MARK || 
							type == Character.OTHER_SYMBOL) {
						return "";
					}

				}
				// Returning null keeps the inserted text unchanged.
				return null;
			}
		};

	}

	// Avoid public instance
	private UiUtils() {
	}

}
