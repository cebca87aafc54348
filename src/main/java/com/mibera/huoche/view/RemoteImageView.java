/*
 * ImageView that loads a picture from a URL in one of two ways. setImageUrl hands the URL to
 * Universal Image Loader with a shared placeholder and fades in the first display of each URI.
 * checkImageUrl instead uses the static imageCache and an AsyncTask download. When the decoded
 * bitmap is no longer in the cache after download, it falls back to setImageUrl. imageCache is
 * static, so every instance shares its at most twenty bitmaps.
 */
package com.mibera.huoche.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mibera.truckplatformapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class RemoteImageView extends ImageView {
	DisplayImageOptions options;
	// 同一地址最多尝试请求2次
	private static final int MAX_FAIL_TIME = 2;
	// 缓存最多保留的图片张数
	private static final int MAX_CACHE = 20;
	// 存储图片的缓存：超出时丢弃最久未用的图片；下载线程与主线程共用，故加锁
	public static Map<String, Bitmap> imageCache = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				// With access order on, both get and put count as use, so adding a 21st entry
				// drops the one touched longest ago.
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MAX_CACHE;
				}
			});
	// 图片加载的url
	private String mUrl;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 请求失败的次数
	private int mFails = 0;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;

	public RemoteImageView(Context context) {

		super(context);
		this.context = context;
		init();
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void setDefaultImage(int resId) {
		setImageResource(resId);
	}

	/**
	 * 初始化
	 */
	public void init() {
		// Each constructor calls this, so the loader init runs once per view created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.blackenter_02)
				.showImageForEmptyUri(R.drawable.blackenter_02)
				.showImageOnFail(R.drawable.blackenter_02)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisc(true).build();
	}

	public void setImageUrl(String url) {
		// The options show blackenter_02 while loading, for an empty URI and on failure; the
		// listener only adds the fade.
		imageLoader.displayImage(url, this, options, animateFirstListener);
	}

	/**
	 * 下载图片 判断是否存在缓存
	 */
	public void checkImageUrl(String url) {
		Log.v("time", "url=" + url);
		// Repeated calls with the same URL count up. For URL A, the first call sets mFails to 0
		// and downloads, the second sets 1 and downloads again, and the third sets 2 and does
		// nothing. A different URL resets the count.
		if (mUrl != null && mUrl.equals(url)) {
			mFails++;
		} else {
			mFails = 0;
			mUrl = url;
		}

		if (mFails < MAX_FAIL_TIME) {
			mUrl = url;
			// isCached also sets the cached bitmap on the view as a side effect, so a hit needs no
			// download.
			if (!isCached(url)) {
				startDownload(url);
			}
		}
	}

	/**
	 * 判断是否缓存
	 * 
	 * @param url
	 * @return
	 */
	public boolean isCached(String url) {
		boolean result = false;
		if (imageCache.containsKey(url)) {
			setImageBitmap(imageCache.get(url));
			result = true;
		}
		return result;
	}

	/**
	 * 图片首次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and shared by all views, so each URI fades in only on its first display in the
		 * process; the list keeps every URI it has seen.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fade-in lasts 500 ms.
					FadeInBitmapDisplayer.animate(view, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// 开启图片下载异步线程
	private void startDownload(String url) {
		try {
			// When the AsyncTask executor refuses the task, the exception is dropped and the image
			// is not loaded.
			new DownloadTask().execute(url);
		} catch (RejectedExecutionException e) {
		}
	}

	private void reDownload(String url) {
		setImageUrl(url);
	}

	/**
	 * AsyncTask 下载远程图片
	 */
	class DownloadTask extends AsyncTask<String, Void, String> {

		private String imageUrl;

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; the synchronized map makes the put below visible to
			// onPostExecute.
			imageUrl = params[0];
			InputStream is = null;
			try {
				URL url = new URL(imageUrl);
				is = url.openStream();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory but
				// dropping transparency.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
				if (bmp != null) {
					imageCache.put(imageUrl, bmp);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The URL is returned so onPostExecute can find the bitmap by key.
			return imageUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			// The entry can be missing because decoding failed or because newer downloads already
			// evicted it; both cases go through reDownload, which uses the image loader and leaves
			// mFails unchanged.
			if (imageCache.containsKey(result)) {
				Bitmap bmp = imageCache.get(result);
				setImageBitmap(bmp);
			} else {
				reDownload(imageUrl);
			}
			super.onPostExecute(result);
		}
	}
}
