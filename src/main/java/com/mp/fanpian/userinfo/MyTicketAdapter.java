/*
 * Rows are built by getView, which recycles row views through a ViewHolder kept in each view's
 * tag. It fills the five text views from the row map's keys and takes the QR image from getQrCode.
 * getQrCode encodes the ticket code with ZXing into a black-and-white ARGB bitmap of qrSize
 * pixels. It keeps that bitmap in qrCache under the code, so a row scrolled back into view reuses
 * it. The list object is kept as given, so a caller changes it and then calls
 * notifyDataSetChanged.
 */
package com.mp.fanpian.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mp.fanpian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The e-tickets of one order: each row shows the screening and its ticket code (couponid), both
 * as text and as a QR image that the organiser scans in ValidateTicket.
 */
public class MyTicketAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/** Public so MyTicket can append pages before notifyDataSetChanged. */
	public List<Map<String, Object>> mList;
	/** QR side in pixels (160dp). */
	private int qrSize;
	/** Encoded codes, so scrolling does not encode them again. */
	private Map<String, Bitmap> qrCache = new HashMap<String, Bitmap>();

	/**
	 * A null list becomes an empty one, so getCount is 0. Otherwise the caller's own list object
	 * is kept, so rows it appends later show up.
	 */
	public MyTicketAdapter(Context context, List<Map<String, Object>> pList) {
		mInflater = LayoutInflater.from(context);
		// The float product is truncated: at density 1.5 the side is 240 px, at 2.0 it is 320 px.
		qrSize = (int) (160 * context.getResources().getDisplayMetrics().density);
		if (pList != null) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position serves as its id, since the maps carry no id that is used here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its views. A recycled row takes its holder from the
		// tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_ticket_item, null);
			holder.my_ticket_item_title = (TextView) convertView.findViewById(R.id.my_ticket_item_title);
			holder.my_ticket_item_moviename = (TextView) convertView.findViewById(R.id.my_ticket_item_moviename);
			holder.my_ticket_item_movietime = (TextView) convertView.findViewById(R.id.my_ticket_item_movietime);
			holder.my_ticket_item_movieaddr = (TextView) convertView.findViewById(R.id.my_ticket_item_movieaddr);
			holder.my_ticket_item_moviepass = (TextView) convertView.findViewById(R.id.my_ticket_item_moviepass);
			holder.my_ticket_item_image = (ImageView) convertView.findViewById(R.id.my_ticket_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = mList.get(position);
		// The code is read once and used both for the "验证码" text and for the QR image.
		String couponid = map.get("couponid").toString();
		holder.my_ticket_item_title.setText(map.get("subject").toString());
		holder.my_ticket_item_moviename.setText("《" + map.get("movietitle").toString() + "》");
		holder.my_ticket_item_movietime.setText(map.get("movieactivitystarttime").toString());
		holder.my_ticket_item_movieaddr.setText(map.get("moviespacetitle").toString());
		holder.my_ticket_item_moviepass.setText("验证码：" + couponid);
		// An empty code, or one that fails to encode, gives a null bitmap, which leaves the image
		// view empty.
		holder.my_ticket_item_image.setImageBitmap(getQrCode(couponid));
		return convertView;
	}

	/**
	 * The QR image of a code, black on white; null when the code cannot be encoded.
	 */
	private Bitmap getQrCode(String code) {
		// A cache miss is encoded below. The empty code is never encoded, so it stays a miss and
		// yields null.
		Bitmap bitmap = qrCache.get(code);
		if (bitmap == null && !code.equals("")) {
			try {
				BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, qrSize, qrSize);
				// The bitmap takes its size from the matrix rather than from qrSize.
				int width = matrix.getWidth();
				int height = matrix.getHeight();
				int[] pixels = new int[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Row-major packing: with width 320, the module at x=5, y=2 lands at index
						// 2*320+5 = 645.
						pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
					}
				}
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				// Only a successful encode is cached. After a WriterException the code is tried
				// again on the next getView.
				qrCache.put(code, bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private final class ViewHolder {
		public TextView my_ticket_item_title, my_ticket_item_moviename, my_ticket_item_movietime,
				my_ticket_item_movieaddr, my_ticket_item_moviepass;
		public ImageView my_ticket_item_image;
	}
}
