/*
 * Loads remote images into views asynchronously and keeps decoded drawables in a URL-keyed cache
 * of soft references. loadDrawable answers from the cache at once while the reference is alive;
 * otherwise it downloads on a five-thread pool and posts the result through a Handler to the
 * thread that created the loader. Each loadImage overload uses that path to hide a progress view
 * and show the image view. The isActive flag, set through setIfActive, stops these view updates
 * once it is false.
 */
package com.lornera.fangjia.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	/**
	 * Synchronized because pool threads write while the caller's thread reads. Soft references let
	 * the system reclaim drawables under memory pressure, which sends the next request back to the
	 * network.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Created with the no-argument constructor, so it is bound to the constructing thread's
	 * Looper, and callbacks run on that thread.
	 */
	private final Handler handler = new Handler();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {

		// A cleared reference falls through to a fresh download, and concurrent requests for the
		// same uncached URL each start their own download.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}

		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Drawable drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					// A failed download is delivered as a null drawable, so the progress indicator
					// stops as it does for an image that cannot be decoded.
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(null);
						}
					});
					throw new RuntimeException(e);
				}
			}
		});
		// Null tells the caller that the image will arrive later through the callback.
		return null;
	}

	protected Drawable loadImageFromUrl(String imageUrl) {
		try {
			return Drawable.createFromStream(new URL(imageUrl).openStream(), "myicon.png");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private boolean isActive = true;

	public void loadImage(String url, final ProgressBar progressBar, final ImageView imageView) {
		Drawable cacheImage = loadDrawable(url, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				if (isActive) {
					imageView.setImageDrawable(imageDrawable);
					progressBar.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Handles a cache hit, where the callback is never called.
		if (cacheImage != null && isActive) {
			imageView.setImageDrawable(cacheImage);
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	public void loadImage(String url, final ProgressBar progressBar, final ImageSwitcher imageSwitcher) {
		Drawable cacheImage = loadDrawable(url, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				if (isActive) {
					imageSwitcher.setImageDrawable(imageDrawable);
					progressBar.setVisibility(View.GONE);
					imageSwitcher.setVisibility(View.VISIBLE);
				}
			}
		});
		if (cacheImage != null && isActive) {
			imageSwitcher.setImageDrawable(cacheImage);
			progressBar.setVisibility(View.GONE);
			imageSwitcher.setVisibility(View.VISIBLE);
		}
	}

	public void loadImage(String url, final LinearLayout progressBarLayout, final ImageView imageView, final LinearLayout imageViewLayout) {
		Drawable cacheImage = loadDrawable(url, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				if (isActive) {
					imageView.setImageDrawable(imageDrawable);
					progressBarLayout.setVisibility(View.GONE);
					imageViewLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		if (cacheImage != null && isActive) {
			imageView.setImageDrawable(cacheImage);
			progressBarLayout.setVisibility(View.GONE);
			imageViewLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setIfActive(boolean isActive) {
		this.isActive = isActive;
	}
}
