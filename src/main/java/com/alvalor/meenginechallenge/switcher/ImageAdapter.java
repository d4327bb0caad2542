package com.alvalor.meenginechallenge.switcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alvalor.meenginechallenge.fragment.Fragment_Section;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Feeds the carousel its pictures, repeated without end so the user can keep swiping:
 * position p shows image p % size. Each picture is downloaded once in the background and kept
 * in memory; until it has arrived, or if it fails, the cell shows a plain grey.
 */
public class ImageAdapter extends BaseAdapter {
	private static final int PLACEHOLDER_COLOR = 0xffcccccc;

	private List<String> imageUrls;
	private Context context;
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private HashSet<String> requested = new HashSet<String>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageAdapter(List<String> imageUrls, Context ctx) {
		this.imageUrls = imageUrls;
		this.context = ctx;
	}

	/** The fragment's dots follow GuideGallery's selection: the adapter needs nothing of it. */
	public void setImageFragment(Fragment_Section f) {
	}

	/** The number of different images. */
	int getImageCount() {
		return imageUrls.size();
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position % imageUrls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		int height = (int) (150 * context.getResources().getDisplayMetrics().density);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		String url = imageUrls.get(position % imageUrls.size());
		Bitmap bitmap = bitmaps.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setBackgroundColor(PLACEHOLDER_COLOR);
			load(url);
		}
		return imageView;
	}

	// Starts the one download of url; when it succeeds the cells are rebuilt with the picture.
	private void load(final String url) {
		if (!requested.add(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						bitmaps.put(url, bitmap);
						notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
