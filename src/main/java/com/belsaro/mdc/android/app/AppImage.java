/*
 * Builds and runs Glide image loads through a fluent chain. with creates a fresh instance that
 * holds a RequestManager and the server's resources base path. load or loadDefault stores the
 * request, and resize, displayWidth and progress set the size options and an optional ProgressBar.
 * into then attaches a listener that hides the bar and reports the data source to a Callback,
 * applies the options and starts the load, and its target puts the drawable in the ImageView.
 * bitmap and bitmapDefault fetch a Bitmap synchronously instead, and the static resize scales an
 * existing Bitmap.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.belsaro.android.lib.util.BitmapUtils;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public class AppImage {

    private final static boolean CLEAR_CACHE_FIRST_CALL = false;
    private static AtomicBoolean mFirstTimeCacheCleared = new AtomicBoolean(false);

    private RequestManager mRequestManager = null;
    /**
     * Stays null until load succeeds; while it is null, into starts nothing and calls no callback.
     */
    private RequestBuilder mRequestBuilder = null;

    /**
     * Created by the first resize or displayWidth call; into fills it with its defaults only if it
     * is still null at that point.
     */
    private RequestOptions mOptions = null;
    /**
     * Resource base path built by the constructor; it always ends with "resources/".
     */
    private String mRemoteResourcePath = "";
    /**
     * Bar made visible by progress and hidden again by either listener method in into.
     */
    private ProgressBar mPb = null;

    /**
     * Needs AppLogin's connection parameters to be available. For example, a base URL of "srv/app"
     * becomes "srv/app/resources/", and a base that already ends in a slash gets no second one.
     */
    private AppImage(Context ctx) {
        mRequestManager = Glide.with(ctx);

        mRemoteResourcePath = AppLogin.getInstance().getConnectionParams().getServerBaseUrl();
        mRemoteResourcePath = mRemoteResourcePath.endsWith("/") ? mRemoteResourcePath : mRemoteResourcePath + "/";
        mRemoteResourcePath = mRemoteResourcePath + "resources/";
    }

    /**
     * Appends the path to the resources base, so "img/logo.png" gives
     * "<base>/resources/img/logo.png"; the slash check adds nothing because the base already ends
     * with one.
     */
    public String getDefaultRemoteResourcePath(String path) {
        String objectResource = mRemoteResourcePath;
        objectResource = objectResource.endsWith("/") ? objectResource : objectResource + "/";
        objectResource += path;

        return objectResource;
    }

    /**
     * Sizes read from the config string replace the arguments only when both parse above zero. The
     * bitmap is then scaled with SCALE_FIT only when both final sizes are positive; otherwise the
     * input bitmap is returned as it was.
     */
    public static Bitmap resize(Bitmap bitmap, String objResizeParam, int width, int height) {

        // Ho il parametro di resize
        if (!StringUtils.isEmpty(objResizeParam)) {
            int start;
            int end;

            // Eseguo il parsing della width
            start = objResizeParam.indexOf("width=") + "width=".length();
            end = objResizeParam.indexOf("&", start);
            end = end < 0 ? objResizeParam.length() : end;
            String widthStr = objResizeParam.substring(start, end);
            int widthByConfig = NumberUtils.convertStringToInteger(widthStr);


            // Eseguo il parsing della height
            start = objResizeParam.indexOf("height=") + "height=".length();
            end = objResizeParam.indexOf("&", start);
            end = end < 0 ? objResizeParam.length() : end;
            String heightStr = objResizeParam.substring(start, end);
            int heightByConfig = NumberUtils.convertStringToInteger(heightStr);


            // Verifico che i valori letti siano validi
            if (widthByConfig > 0 && heightByConfig > 0) {
                width = widthByConfig;
                height = heightByConfig;
            }
        }


        // Controllo se fare lo scaling dell'immagine lato client
        if ((width > 0) && (height > 0)) {
            // Eseguo lo scale dell'immagine
            bitmap = BitmapUtils.createScaledBitmap(bitmap, width, height, BitmapUtils.SCALE_FIT);
        }

        return bitmap;

    }

    /**
     * Each call returns a new instance, so the builder, options and progress bar of one request
     * never carry over into another.
     */
    public static AppImage with(Context ctx) {
        return new AppImage(ctx);
    }


    /**
     * Blocks the calling thread until Glide finishes. A failed load or any other exception gives
     * null.
     */
    public Bitmap bitmap(String url) {
        Logger.d("AppImage - bitmap: " + url);

        try {
            return mRequestManager.asBitmap().load(url).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If creating the request throws, the exception is swallowed and the builder keeps its earlier
     * value, which is null on a fresh instance.
     */
    public AppImage load(String url) {

        Logger.d("AppImage - load: " + url);

        try {
            mRequestBuilder = mRequestManager.load(url);
        } catch (Exception e) {

        }

        return this;
    }

    public Bitmap bitmapDefault(String resouceFolder_plus_filename) {
        return bitmap(getDefaultRemoteResourcePath(resouceFolder_plus_filename));
    }

    public AppImage loadDefault(String resouceFolder_plus_filename) {
        load(getDefaultRemoteResourcePath(resouceFolder_plus_filename));
        return this;
    }

    /**
     * Overrides the decoded size with the given width and height; this replaces the defaults into
     * would otherwise apply.
     */
    public AppImage resize(int width, int height) {

        if (mOptions == null)
            mOptions = new RequestOptions();

        mOptions.override(width, height);
        return this;
    }

    /**
     * Uses the same value for both width and height.
     */
    public AppImage resize(int size) {

        if (mOptions == null)
            mOptions = new RequestOptions();

        mOptions.override(size);
        return this;
    }

    /**
     * Passes both values straight to override, exactly as resize(width, height) does; no unit
     * conversion happens here.
     */
    public AppImage displayWidth(int widthDP, int heightDP) {
        if (mOptions == null)
            mOptions = new RequestOptions();

        mOptions.override(widthDP, heightDP);
        return this;
    }

    /**
     * Shows the bar right away; it is hidden only when the listener in into fires.
     */
    public AppImage progress(ProgressBar pb) {
        mPb = pb;
        if (pb != null)
            pb.setVisibility(View.VISIBLE);
        return this;
    }

    public void into(final ImageView img, final Callback callback) {

        if (mRequestBuilder != null) {

            // Both methods return false, so Glide still passes the result or error on to the
            // target.
            mRequestBuilder.listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    Logger.d("AppImage - onLoadFailed");

                    if (mPb != null)
                        mPb.setVisibility(View.GONE);

                    if (e != null) {
                        e.printStackTrace();
                    }

                    if (callback != null)
                        callback.onError();
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    Logger.d("AppImage - onResourceReady");

                    if (mPb != null)
                        mPb.setVisibility(View.GONE);

                    if (callback != null) {
                        ResourceDataSource resDataSource = ResourceDataSource.UNDEFINED;
                        // Maps Glide's DataSource one to one; any other value stays UNDEFINED.
                        switch (dataSource) {
                            case LOCAL:
                                resDataSource = ResourceDataSource.LOCAL;
                                break;
                            case REMOTE:
                                resDataSource = ResourceDataSource.REMOTE;
                                break;
                            case DATA_DISK_CACHE:
                                resDataSource = ResourceDataSource.DATA_DISK_CACHE;
                                break;
                            case RESOURCE_DISK_CACHE:
                                resDataSource = ResourceDataSource.RESOURCE_DISK_CACHE;
                                break;
                            case MEMORY_CACHE:
                                resDataSource = ResourceDataSource.MEMORY_CACHE;
                                break;
                            default:
                                break;
                        }

                        callback.onSuccess(resDataSource);
                    }
                    return false;
                }
            });

            // centerInside and the placeholder are used only when no resize call set options
            // beforehand.
            if (mOptions == null) {
                mOptions = new RequestOptions()
                        // CENTER_CROP ridimensiona uniformemente l'immagine al centro per adattarla alle dimensioni dell'img, bordi compresi
                        // CENTER_INSIDE ridimensiona uniformemente l'immagine al centro per adattarla alle dimensioni solo se l'immagine originale eccede le dimensioni
                        .centerInside()
                        // immagine di default nel caso l'immagine non sia disponibile
                        .placeholder(R.drawable.default_img_placeholder);
            }
            mRequestBuilder.apply(mOptions);

            // The request comes from RequestManager.load, so the resource is a Drawable. With a
            // null view, as intoCache passes, the image is loaded but not shown.
            mRequestBuilder.into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    if (img != null) {
                        if (resource != null) {
                            // A failed cast or view update is logged, and the view is left
                            // unchanged.
                            try {
                                img.setImageDrawable((Drawable) resource);
                                img.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    }
                }
            });
        }
    }

    public void into(ImageView img) {
        into(img, null);
    }

    /**
     * Loads without a view, so the Callback is the only outcome.
     */
    public void intoCache(Callback callback) {
        into(null, callback);
    }

    public interface Callback {
        void onSuccess(ResourceDataSource dataSource);

        void onError();
    }

    /**
     * Data source reported to Callback.onSuccess; UNDEFINED covers any Glide value not mapped in
     * into.
     */
    public enum ResourceDataSource {
        UNDEFINED,
        LOCAL,
        REMOTE,
        DATA_DISK_CACHE,
        RESOURCE_DISK_CACHE,
        MEMORY_CACHE
    }

}
