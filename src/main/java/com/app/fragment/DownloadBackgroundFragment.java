/*
 * Shows a paged grid of wallpapers fetched from the server and saves a tapped one to external
 * storage. initViews measures the screen, loads the names already saved in the wallpaper folder
 * into exceptIds and calls loadData, which posts the page, the except list and a length of ten to
 * the awimages endpoint. WallpaperResponseHandler turns each returned entry into a CapturedPhoto
 * with screen-sized and thumbnail URLs, appends its id to exceptIds and advances page when a full
 * page arrives. Later pages are requested from the scroll view listener, gated by readyForNextPage
 * and endReached. A tap runs WallpaperDownloadTask, which writes the image to a file, broadcasts
 * "refresh", has the file scanned and removes the item from the grid.
 */
package com.app.fragment;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.R;
import com.app.adapter.WallpaperAdapter;
import com.app.model.Wallpaper;
import com.app.model.Wallpaper.CapturedPhoto;
import com.app.preferences.AppLockConfig;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.HttpConfig;
import com.app.preferences.PrefUtils;
import com.app.preferences.Urls;
import com.app.views.LoadingIndicator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AbsListView.OnScrollListener, but both of its callbacks are empty; paging is driven
 * by the NestedScrollView listener added in initViews.
 */
public class DownloadBackgroundFragment extends Fragment implements AbsListView.OnScrollListener {

    private NestedScrollView scrollView;
    private GridView gridView;
    private TextView emptyText;
    private WallpaperAdapter adapter;
    private LoadingIndicator progressHelper;
    private AsyncHttpClient adWallpaperClient;
    private String tag = DownloadBackgroundFragment.class.getSimpleName();
    private MaterialDialog progressDialog;
    /**
     * Comma-separated ids sent as the "except" parameter; it starts from the saved file names and
     * grows with every id received, so each request excludes everything already saved or shown.
     */
    private String exceptIds = "";
    /**
     * Defaults only; initViews replaces both with the display metrics, which then set the image
     * size asked for in every URL.
     */
    private int screenHeight = 1280;
    private int screenWidth = 720;

    private void initViews(View v) {

        scrollView = (NestedScrollView) v.findViewById(R.id.scrollView);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        emptyText = (TextView) v.findViewById(R.id.emptyText);
        emptyText.setVisibility(View.GONE);

        gridView = (GridView) v.findViewById(R.id.gridView);

        adapter = new WallpaperAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnScrollListener(this);

        progressHelper = new LoadingIndicator(getActivity(), true);

        // Images already saved locally are excluded from the server results
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator
                + AppLockConfig.backgroundPackage);
        if (dir.exists()) {
            exceptIds = PrefUtils.getFileNames(dir.getAbsolutePath());
        }

        AppLog.log("exceptString", "exceptString " + exceptIds);

        // Loads the next page once the scroll view reaches its bottom
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // diff is zero only when the bottom of the last child lines up with the visible
                // bottom, e.g. child bottom 2000, view height 800 and scrollY 1200.
                int childBottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
                int diff = (childBottom - (scrollView.getHeight() + scrollView.getScrollY()));

                if (diff == 0) {
                    int count = gridView.getCount();
                    AppLog.log("OnScrollListener", "getLastVisiblePosition()=" + gridView.getLastVisiblePosition()
                            + " count=" + count);
                    // readyForNextPage is false until
                    // the first response finishes, is cleared here before requesting, and onFinish
                    // sets it back to true, so a page cannot be requested again while one is in
                    // flight.
                    if (count > 0 && readyForNextPage && !endReached
                            && (count - gridView.getLastVisiblePosition() - 1) == 0) {
                        readyForNextPage = false;
                        loadData();
                    }
                }
            }
        });

        // First page; readyForNextPage stays false until this request's onFinish, so scrolling
        // cannot start a second request before it ends.
        loadData();
    }

    /**
     * Sent as "start"; incremented only after a response of exactly ten entries, so it counts the
     * full pages received.
     */
    private int page = 0;
    private boolean readyForNextPage = false;
    /**
     * Set once a response holds anything other than ten entries; nothing clears it, so scroll
     * paging stops for the life of this fragment.
     */
    private boolean endReached = false;

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The position is kept so the item can be removed from the grid after a successful
            // save; the URL is the full-size one built in onSuccess.
            new WallpaperDownloadTask(position, adapter.getWallpaper(position))
                    .execute(adapter.getWallpaper(position).url);
        }
    };

    public void loadData() {

        if (PrefUtils.isNetworkAvailable(getActivity())) {

            // Cancelling the previous client first means only the newest request's handler goes on
            // to change the list.
            if (adWallpaperClient != null) {
                adWallpaperClient.cancelRequests(getActivity(), true);
            }
            adWallpaperClient = new AsyncHttpClient();
            adWallpaperClient.setTimeout(HttpConfig.REQUEST_TIMEOUT);

            RequestParams params = new RequestParams();
            params.put("id", "" + AppLockConfig.token);
            params.put("start", "" + page);
            params.put("except", exceptIds);
            // Must stay equal to the 10 that onSuccess compares against, or paging stops after the
            // first page or never ends.
            params.put("len", "10");

            AppLog.log(tag, "params " + params.toString());

            adWallpaperClient
                    .post(getActivity(), Urls.getBaseUrl() + "awimages", params,
                            new WallpaperResponseHandler());

        } else {
            emptyText.setText(getString(R.string.error_network));
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_download_background, null);
        initViews(v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any page request still pending so its handler no longer touches the views of a
        // destroyed fragment.
        try {
            if (adWallpaperClient != null) {
                adWallpaperClient.cancelRequests(getActivity(), true);
                adWallpaperClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * onPreExecute opens the progress dialog, doInBackground streams the image to a file,
     * onProgressUpdate feeds percentages to the dialog and onPostExecute reports the outcome. The
     * result string is always null; file carries the outcome instead, non-null only after a
     * completed save.
     */
    class WallpaperDownloadTask extends AsyncTask<String, String, String> {

        private int position = -1;
        private CapturedPhoto wallpaper;
        File file;

        public WallpaperDownloadTask(int pos, CapturedPhoto wallpaper) {
            super();
            this.position = pos;
            this.wallpaper = wallpaper;
        }

        @SuppressWarnings("resource")
        @Override
        protected String doInBackground(String... f_url) {
            URLConnection conection = null;
            InputStream input = null;
            OutputStream output = null;
            try {

                URL url = new URL(f_url[0]);
                // This connection supplies only the content length; the image bytes are read from
                // a second stream opened by url.openStream.
                conection = url.openConnection();
                conection.connect();

                int lenghtOfFile = conection.getContentLength();

                input = new BufferedInputStream(
                        url.openStream(), 8192);

                // mkdirs creates the whole folder path on first use.
                File dir = new File(
                        Environment.getExternalStorageDirectory() + File.separator
                                + AppLockConfig.backgroundPackage);

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Saved as <id>.jpg in the same folder initViews reads into exceptIds.
                file = new File(
                        Environment.getExternalStorageDirectory() + File.separator
                                + AppLockConfig.backgroundPackage + File.separator
                                + wallpaper.id + ".jpg");

                output = new FileOutputStream(file.getAbsolutePath());

                // Copies in 1024-byte chunks, publishing progress after each read.
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage for the dialog, e.g. 512000 of 1024000 bytes gives 50.
                    // getContentLength returns -1 when the length is unknown: no percentage then.
                    if (lenghtOfFile > 0) {
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                AppLog.log("Error: ", e.getMessage());
                // no background came: a part written is removed, and the item stays in the grid
                if (file != null) {
                    file.delete();
                }
                file = null;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                // Only an HttpURLConnection has disconnect; other connection types are left to the
                // stream closes above.
                if (conection instanceof HttpURLConnection) {
                    ((HttpURLConnection) conection).disconnect();
                }
            }

            return null;
        }

        protected void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            onDownloadFinished(file_url);
        }

        /**
         * A null file means the download failed: the grid is left unchanged and only a failure
         * toast is shown. On success the "refresh" broadcast reaches only receivers holding
         * BROADCAST_PERMISSION, the media scan makes the new file visible to other apps, and the
         * item is removed from the grid. Any exception here is caught and logged.
         */
        protected void onDownloadFinished(String file_url) {

            try {
                progressDialog.dismiss();
                if (file == null) {
                    PrefUtils.showToast(getActivity(), R.string.background_download_failed);
                    return;
                }
                getActivity().sendBroadcast(new Intent("refresh"), Constants.BROADCAST_PERMISSION);

                PrefUtils.showToast(getActivity(), R.string.backgrund_image_applied);

                // The click listener always passes a grid position of zero or more; the -1 default
                // would skip the scan and the removal.
                if (position >= 0) {
                    MediaScannerConnection.scanFile(
                            getActivity(),
                            new String[]{file.getAbsolutePath()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });

                    adapter.removeItem(position);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable and determinate with a maximum of 100, matching the percentages
            // published from doInBackground.
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.loading)
                    .cancelable(false)
                    .content(R.string.please_wait)
                    .progress(false, 100)
                    .show();
        }
    }

    /**
     * onStart shows the loading indicator and onSuccess parses the page; onFinish, which runs
     * after success or failure, hides the indicator, sets the empty text and reopens paging.
     */
    public class WallpaperResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();

            AppLog.log("onStart", "onStart");
            progressHelper.run();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            try {


                // The body is decoded as UTF-8; an empty body leaves the list and paging state
                // unchanged.
                String response = new String(arg2, "UTF-8");

                AppLog.log("response", "response " + response + " statusCode "
                        + arg0);

                if (response.length() > 0) {

                    try {
                        JSONObject jResponse = new JSONObject(response);
                        JSONArray jData = jResponse.getJSONArray("data");

                        ArrayList<CapturedPhoto> photos = new ArrayList<CapturedPhoto>();

                        // Ten is the requested length, so a full page means more may follow; any
                        // shorter page, including zero entries, ends paging. For example, 7
                        // entries set endReached and leave page unchanged.
                        if (jData.length() == 10) {
                            page++;

                        } else {
                            endReached = true;
                        }

                        // Skips parsing when the fragment is detached, since the adapter belongs
                        // to the activity.
                        if (getActivity() != null) {
                            for (int i = 0; i < jData.length(); i++) {
                                Wallpaper w = new Wallpaper();
                                CapturedPhoto temp = w.new CapturedPhoto();

                                temp.id = jData.getJSONObject(i).getString("id");
                                temp.name = jData.getJSONObject(i).getString("name");

                                // Full image: base URL, token, id, a fixed digit suffix and the
                                // screen size, e.g. 720x1280 on such a screen.
                                String fullUrl = Urls.getBaseUrl() + "awfile/"
                                        + AppLockConfig.token + temp.id + "1234567890/" + screenWidth
                                        + "x" + screenHeight + "/center/wallpaper.jpg";

                                // Thumbnail: a third of the screen width and a height of 0, e.g.
                                // 240x0 for a 720-pixel-wide screen.
                                String thumbUrl = Urls.getBaseUrl() + "awfile/" + AppLockConfig.token + temp.id + "1234567890/" + screenWidth / 3 + "x" + 0
                                        + "/center/wallpaper.jpg";

                                AppLog.log(tag, "temp_url_grid " + fullUrl);

                                temp.url = fullUrl;
                                temp.thumbUrl = thumbUrl;

                                // Joins ids with commas and no leading comma, e.g. "a" then "a,b".
                                if (exceptIds.length() > 0)
                                    exceptIds = exceptIds + "," + temp.id;
                                else
                                    exceptIds = temp.id;

                                photos.add(temp);
                            }

                            // page was already incremented above, so it is still 0 here only when
                            // the first response had fewer than ten entries; a full first page
                            // leaves page at 1 and goes through addItems.
                            if (page == 0)
                                adapter.setItems(photos);
                            else
                                adapter.addItems(photos);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            AppLog.log(tag, "arg3 " + arg3.getMessage());
            progressHelper.dismiss();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            progressHelper.dismiss();

            // Shown after every response, so an empty grid shows the no-more-images text even
            // after a failed request.
            if (adapter.getCount() == 0) {
                emptyText.setText(getString(R.string.no_more_images));
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

            readyForNextPage = true;
        }

    }
}
