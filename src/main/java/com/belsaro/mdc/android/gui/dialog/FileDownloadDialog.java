/*
 * Downloads one remote file into the app's download folder behind a non-cancelable progress dialog
 * and reports the outcome to a FileDownloadDialogCallback. The constructor fixes the remote URL
 * and the local target path. startDownload may ask the listener before replacing an existing file,
 * then shows the dialog and runs DownloadFileAsync. The task streams the bytes on a background
 * thread and publishes percentages to the progress bar; when it finishes it closes the dialog and
 * fires one listener callback. The dialog's Cancel button instead cancels the task and reports an
 * abort.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.callback.FileDownloadDialogCallback;
import com.belsaro.mdc.android.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

public class FileDownloadDialog {
	
	/**************************************************************************************************************
	 * Constants and Variables
	 *************************************************************************************************************/
	
	private Context mContext = null;
	/**
	 * Set only when the dialog was built successfully and stays null otherwise, which setProgress
	 * and the teardown paths check.
	 */
	private CustomDialog mProgressDialog = null;
	private DownloadFileAsync mDownloadFileAsync = null;
	/**
	 * Progress bar inside the dialog content, written from onProgressUpdate on the UI thread.
	 */
	private ProgressBar mPrg = null;
	private FileDownloadDialogCallback mFddl = null;
	private String mFileName = "";
	/**
	 * Folder the target must resolve inside; isInsideFolder compares against it before creating
	 * directories and before writing.
	 */
	private String mCompleteFolderName = "";
	private String mCompleteFileName = "";

	private String mFileUrl = "";
	
	private static final String DOCUMENT_SUB_FOLDER_NAME = "doc";

	/**
	 * Files of this many bytes or fewer do not count as an existing valid copy, so startDownload
	 * replaces them without asking.
	 */
	private static final long MIN_SIZE_OF_VALID_FILE = 100;
	
	/**************************************************************************************************************
	 * Constructor
	 *************************************************************************************************************/

	public FileDownloadDialog(Context context, String fileUrl, boolean fileOnHostServer) {
		
		mContext = context;
		
		// Remote file name
		mFileUrl = fileUrl;
		
		// if fileUrl is relative add server parameter
		if (fileOnHostServer) {
			String serverUrl = AppLogin.getInstance().getConnectionParams().getServerBaseUrl();
			if (serverUrl.endsWith("/") == false) {
				serverUrl = serverUrl + "/";
			} 
			// Relative URLs are resolved against the server base with one separator guaranteed;
			// e.g. base "srv" and fileUrl "a/b.pdf" give "srv/resources/a/b.pdf", and the local
			// name below becomes "b.pdf".
			mFileUrl = serverUrl+"resources/"+fileUrl;
			
		}
		
		// Local file name
		mFileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
		
		// Complete local file name 
		// if fileUrl is not relative doc subfolder is added 
		if (fileOnHostServer) {
			// Host-server files keep their relative path under the download folder, so "a/b.pdf"
			// becomes downloadFolder + "/a/b.pdf", while other files go flat into the doc
			// subfolder as downloadFolder + "/doc/b.pdf".
			mCompleteFolderName = AppResources.getDownloadFolder();
			mCompleteFileName = mCompleteFolderName + "/" + fileUrl;
			
		} else {
			mCompleteFolderName = AppResources.getDownloadFolder() + "/" + DOCUMENT_SUB_FOLDER_NAME;
			mCompleteFileName = mCompleteFolderName + "/" + mFileName;
		}  
		
		// If not exists create local folder
		File localFolder = new File(FileNameUtils.getFullPath(mCompleteFileName));
	    // Parent directories are created only when the target resolves inside its folder, so a
	    // fileUrl whose ".." segments climb out of it creates nothing.
	    if (!localFolder.exists() && isInsideFolder(new File(mCompleteFolderName), new File(mCompleteFileName))) localFolder.mkdirs();
	    
	    Logger.d("remote FileName : " + fileUrl);
	    Logger.d("local FileName : " + mFileName);
	    Logger.d("completeFileName : " + mCompleteFileName);
		
	} 
	
	/**************************************************************************************************************
	 * Public methods
	 *************************************************************************************************************/

	public void setFileDownloadDialogListener(FileDownloadDialogCallback listener) {
		mFddl = listener;
	}
	
	/**
	 * If askBeforeReplace is set to TRUE, a valid local file already exists and a listener is set,
	 * the listener is asked whether the file has to be downloaded again.
	 * Otherwise the download starts without asking anything.
	 * 
	 * @param askBeforeReplace
	 */
	public void startDownload(boolean askBeforeReplace) {		

		// If askBeforeReplace is set to TRUE and the file already exists notify to user
		boolean download = true;
		if (askBeforeReplace) {
			File file = new File(mCompleteFileName);
			// The listener is asked only about an existing file larger than the threshold and
			// inside the folder. Its return value decides, and with no listener set the download
			// goes ahead.
			if (isInsideFolder(new File(mCompleteFolderName), file) && file.exists() && getFileSize(file) > MIN_SIZE_OF_VALID_FILE) {
				if (mFddl != null)download = mFddl.onFileDownloadAlreadyExist(file);
			}
		} 
		
		if (download) {
			showProgressDialog();
			// Create and execute thread for file download
			mDownloadFileAsync = new DownloadFileAsync();
			// The progress dialog is already showing at this point, so the first onProgressUpdate
			// has a bar to write to.
			mDownloadFileAsync.execute();
		}

		
	}

	/**
	 * Cancel-button path, with the same teardown as stopDownload plus the abort callback. A
	 * cancelled AsyncTask runs onCancelled instead of onPostExecute, so no completion or error
	 * callback follows.
	 */
	private void abortDownload(){
		if (mDownloadFileAsync !=null) {
			mDownloadFileAsync.cancel(true);
		}
		
		try {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog.dismiss();
			}
		
		} catch (Exception e) {
			Logger.e(e);
		}
		
		if (mFddl != null) mFddl.onFileDownloadAbort();
	}		
	
	/**
	 * Teardown called from onPostExecute; it sends no callback of its own because onPostExecute
	 * chooses one.
	 */
	private void stopDownload(){
		if (mDownloadFileAsync !=null) {
			mDownloadFileAsync.cancel(true);
		}
		
		try {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog.dismiss();
			}
		
		} catch (Exception e) {
			Logger.e(e);
		}
	}	
	
	/**************************************************************************************************************
	 * Private method
	 *************************************************************************************************************/
	
	private boolean isInsideFolder(File folder, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links before the comparison. The added
			// trailing separator keeps a sibling such as ".../doc2/x" from matching the folder
			// ".../doc", and any IOException counts as outside.
			String folderPath = folder.getCanonicalPath();
			if (!folderPath.endsWith(File.separator)) {
				folderPath = folderPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			Logger.e(e);
			return false;
		}
	}

	private long getFileSize(File file) {
		long size = 0;
		try {
			// If the size cannot be read the result is 0, which is below the threshold, so the
			// file is treated as absent.
			size =  FileUtils.sizeOf(file);
		} catch (Exception e) {
			Logger.e(e);
		}
		return size;
	}
	
	private void setProgress(int progress) {
	    // Update application widget
		 try {
			 // Updates are dropped when the dialog is not showing or could not be built.
			 if (mProgressDialog != null && mProgressDialog.isShowing()) {
				 if (mPrg != null) {
					 mPrg.setProgress(progress);
				 }
			 }
		} catch (Exception e) {
			Logger.e(e);
		}
	}	
	
	private void showProgressDialog(){
		
	    // Show dialog
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_progress_appupdate, null);

		String labelFile = mFileName;
		// Only the displayed label changes: "%20" and spaces become underscores, so
		// "my%20file.pdf" shows as "my_file.pdf".
		labelFile = StringUtils.replace(labelFile, "%20", "_");
		labelFile = StringUtils.replace(labelFile, " ", "_");
		
		TextView tv = (TextView)contentView.findViewById(R.id.lblValue);
		tv.setText(mContext.getString(R.string.downloadof)+" "+labelFile);
		
		mPrg = (ProgressBar)contentView.findViewById(R.id.progressValue);
		mPrg.setProgress(0);
		
		// Set dialog title
		String dialogTitle = "";
		// A failure to read the title is ignored and leaves the title empty.
		try {
			dialogTitle = AppGuiCustomization.getInstance().getActionBarTitle();
		} catch (Exception e){}
		
	    try {
	    	// Build and display dialog
	    	CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
	    	builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			builder.setTitle(dialogTitle);
		    builder.setView(contentView);
		    // Back and outside touches do not close the dialog, so the Cancel button's
		    // abortDownload is the user's only way out.
		    builder.setCancelable(false);
			builder.setNegativeButton(mContext.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				@Override public void onClick(android.content.DialogInterface dialog, int which) {
					abortDownload();
				}
			});
		    mProgressDialog = builder.show();
		} catch(Exception e) {
			Logger.e(e);
		}
	    
	} 
	
	/**************************************************************************************************************
	 * Inner class to handle file download in background task
	 *************************************************************************************************************/

	private class DownloadFileAsync extends AsyncTask<Void, Integer, Void> {

		private boolean downloadfolderCreated = false;
		private boolean downloadOk = false;
		private File mdcDownloadFolder = null;
		private File localFile = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The File objects are built on the UI thread from the paths fixed in the constructor.
			mdcDownloadFolder = new File(mCompleteFolderName);
			localFile = new File(mCompleteFileName);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// create mdc folder if needed
			try {
				mdcDownloadFolder.mkdirs();
				// Set whenever mkdirs does not throw; mkdirs also returns false for an existing
				// folder, and that result is not checked.
				downloadfolderCreated = true;

			} catch (Exception e) {
				Logger.e(e);
			}
			
			// If download folder is created download the file
			if (downloadfolderCreated && isInsideFolder(mdcDownloadFolder, localFile))  {
			
				// Perform download 
				int count;
				// If the target resolves outside the folder nothing is fetched, downloadOk stays
				// false and onPostExecute reports onFileDownloadError.
				try {
					
					URL url = new URL(mFileUrl);
					URLConnection conexion = url.openConnection();
					// This first connection only supplies the content length; the bytes are read
					// from a second stream opened by url.openStream().
					conexion.connect();
						
					// this will be useful so that you can show a
					// typical 0-100% progress bar
					int lenghtOfFile = conexion.getContentLength();

					// if file exists check size if is different replace with the download file
					boolean overwrite = true;
					if (localFile.exists()) {
						long size = localFile.length();
						Logger.d("localLenght "+size +"  remoteLenght "+lenghtOfFile);
						// Equal local and remote sizes are taken as the same file and the transfer
						// is skipped, and any mismatch downloads again over the old copy.
						if (size == lenghtOfFile) overwrite = false;
					}
					
					if (overwrite) {

						// download the file
						
						InputStream input = null;
						OutputStream output = null;
						
						try {

							input = new BufferedInputStream(url.openStream());
							output = new FileOutputStream(localFile);

							byte data[] = new byte[1024];
							long total = 0;
							
							while ((count = input.read(data)) != -1) {
								// Stop if cancel call
								if (isCancelled()) break;
								// Copy data and update progress
								total = total + count;
								// total is a long, so total * 100 is computed in long arithmetic;
								// e.g. 512 of 2048 bytes publishes 25.
								publishProgress((int)(total * 100 / lenghtOfFile));
								// writing data to file
								output.write(data, 0, count);
							}

							// Cancellation breaks the loop but still reaches here; the partial
							// file is deleted once the streams are closed.
							downloadOk = true;

						} catch (Exception e) {
							Logger.e(e);
						}
						
						try {
							// Each close step has its own try, so a null stream or a failure in
							// one still lets the others run.
							output.flush();
						} catch (Exception e) {}
						
						try {
							output.close();
						} catch (Exception e) {}
						
						try {
							input.close();
						} catch (Exception e) {}
						
						// The streams are closed before this point, so the partial file is no
						// longer held open when it is deleted.
						if (isCancelled()) localFile.delete();

						
					} else {
						// A skipped transfer still fills the bar and counts as success.
						publishProgress(100);
						downloadOk = true;
					}
					
				} catch (Exception e) {
					Logger.e(e);
				}
			
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Void unused) {
			
			stopDownload();
			
			// One callback fires: completed on success, the folder error when folder creation
			// threw, and otherwise a general error carrying the URL and target file.
			if (downloadOk) {
				if (mFddl != null) mFddl.onFileDownloadCompleted(localFile);
			} else {
				if (downloadfolderCreated == false) {
					if (mFddl != null) mFddl.onFileDownloadCreateFolderError(mdcDownloadFolder);
				}  else {
					if (mFddl != null) mFddl.onFileDownloadError(mFileUrl, localFile);
				}
			}

		}

	}

}
