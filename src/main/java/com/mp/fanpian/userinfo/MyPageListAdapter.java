/*
 * Displays a list of item maps as a two-column grid of images and lets the user open, favorite or
 * remove an item. Each even position fills one row with its own item and the next, and odd
 * positions render as hidden rows. A tap opens DetailMain with the item's tid. A long press first
 * stores tid and deletePosition in fields, then opens a dialog. Confirming the dialog starts
 * DoLike or DoDelete, which reads those fields, sends a GET request with op like or unlike, and on
 * a result of "1" removes the chosen item from mList and refreshes the list.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPageListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Every map must hold non-null "image", "tid" and "from" values, because getView and the
	 * long-press handlers call toString on them.
	 */
	public List<Map<String, Object>> mList;
	private CommonUtil commonUtil;
	private JSONParser jp;
	private Context context;
	/**
	 * Read once from the "userinfo" preferences. An empty value makes both tasks use the device-id
	 * form of the request URL.
	 */
	private String uid = "";
	private String formhash = "";
	/**
	 * Set by a long press and read later by whichever task the dialog starts, so the long press
	 * must run before the task is created.
	 */
	private String tid = "";
	/**
	 * Stays -1 until a long press. DoDelete and DoLike read it in their field initializers, so
	 * they must only be built after a long press has set it.
	 */
	private int deletePosition = -1;
	private ImageLoader imageLoader;
	/**
	 * When true, taps record the tapped position in MyApplication.clickPosition, and long presses
	 * on items not marked "recover" open no dialog.
	 */
	private boolean commentState = false;
	private int[] bgImages;
	
	public MyPageListAdapter(Context context, List<Map<String, Object>> pList, String pFormhash, boolean pCommentState) {
		this.mInflater = LayoutInflater.from(context);
		this.commonUtil = new CommonUtil(context);
		this.jp = new JSONParser(context);
		this.commentState = pCommentState;
		this.context = context;
		this.formhash = pFormhash;
		uid = context.getSharedPreferences("userinfo",Context.MODE_PRIVATE).getString("uid","");
		imageLoader = ImageLoader.getInstance();
		bgImages = new int[]{R.drawable.b1,R.drawable.b2,R.drawable.b3,R.drawable.b4,R.drawable.b5,R.drawable.b6,R.drawable.b7,R.drawable.b8,R.drawable.b9};
		// A null or empty list is replaced by a fresh ArrayList, so getCount never sees null. A
		// non-empty list is held by reference, so removals made by the tasks also change the
		// caller's list.
		if (pList != null && pList.size() > 0) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
		
	}
	
	/**
	 * Counts every item, odd positions included, so the ListView requests a view for each position
	 * and the odd ones collapse to GONE.
	 */
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		
		return mList.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	// Each even row shows the item at position and the next one side by side; odd rows are hidden.
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflation and the image height calculation run only for a new view. Recycled views reuse
		// the holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
				R.layout.my_page_list_item,
					null);
			holder.my_page_list_item_layout = (LinearLayout) convertView
					.findViewById(R.id.my_page_list_item_layout);
			holder.my_page_list_item_image1 = (ImageView) convertView
					.findViewById(R.id.my_page_list_item_image1);
			holder.my_page_list_item_image2 = (ImageView) convertView
					.findViewById(R.id.my_page_list_item_image2);
			// The context is cast to Activity to read the screen size, so the adapter must be
			// built with an Activity context.
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			int screenWidth = metric.widthPixels;
			LayoutParams Params1 = holder.my_page_list_item_image1.getLayoutParams();
		    // The height is a 3:4 ratio of half the screen width minus 20, in integer steps. For a
		    // width of 1080: 540-20=520, 520/3=173, 173*4=692 pixels.
		    Params1.height = (screenWidth/2-20)/3*4;
			LayoutParams Params2 = holder.my_page_list_item_image2.getLayoutParams();
			Params2.height = (screenWidth/2-20)/3*4;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if ((position) % 2 == 0) {
			holder.my_page_list_item_layout.setVisibility(View.VISIBLE);
			// A placeholder drawable is picked by position modulo 9 and shown until the loader
			// replaces it. For example, position 10 gives 1, which is b2.
			switch(position%9){
			case 0:holder.my_page_list_item_image1.setImageResource(R.drawable.b1);break;
			case 1:holder.my_page_list_item_image1.setImageResource(R.drawable.b2);break;
			case 2:holder.my_page_list_item_image1.setImageResource(R.drawable.b3);break;
			case 3:holder.my_page_list_item_image1.setImageResource(R.drawable.b4);break;
			case 4:holder.my_page_list_item_image1.setImageResource(R.drawable.b5);break;
			case 5:holder.my_page_list_item_image1.setImageResource(R.drawable.b6);break;
			case 6:holder.my_page_list_item_image1.setImageResource(R.drawable.b7);break;
			case 7:holder.my_page_list_item_image1.setImageResource(R.drawable.b8);break;
			case 8:holder.my_page_list_item_image1.setImageResource(R.drawable.b9);break;
			default:holder.my_page_list_item_image1.setImageResource(R.drawable.empty_photo);break;
			}
			imageLoader.loadImage(mList.get(position).get("image").toString(),holder.my_page_list_item_image1,true);
			holder.my_page_list_item_image1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (commentState) {
						// With commentState off, -1 is stored instead, so a stale position from an
						// earlier tap is cleared.
						MyApplication.clickPosition = position;
					} else {
						MyApplication.clickPosition = -1;
					}
					Intent intent = new Intent(context, DetailMain.class);
					intent.putExtra("tid", mList.get(position).get("tid")
							.toString());
					context.startActivity(intent);
				}
			});

			holder.my_page_list_item_image1
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// Both dialogs and both tasks read tid from this field. Each task takes
							// the item at deletePosition when it is created, and removes that item.
							tid = mList.get(position).get("tid").toString();
							deletePosition = position;
							// Items marked "recover" offer to be favorited. Other items offer
							// deletion, but only when commentState is false.
							if (mList.get(position).get("from").toString().equals("recover")) {
								showLikeDialog();
							} else {
								if (!commentState) {
									showDeleteDialog();
								}
							}

							// Returning true consumes the long press, so the click listener does
							// not also run when the press is released.
							return true;
						}
					});

			// The second cell gets an item only when one exists after this position. With 5 items,
			// position 4 gives 5 < 5, which is false, so the cell is made transparent.
			if (position + 1 < mList.size()) {
				switch((position+1)%9){
				case 0:holder.my_page_list_item_image2.setImageResource(R.drawable.b1);break;
				case 1:holder.my_page_list_item_image2.setImageResource(R.drawable.b2);break;
				case 2:holder.my_page_list_item_image2.setImageResource(R.drawable.b3);break;
				case 3:holder.my_page_list_item_image2.setImageResource(R.drawable.b4);break;
				case 4:holder.my_page_list_item_image2.setImageResource(R.drawable.b5);break;
				case 5:holder.my_page_list_item_image2.setImageResource(R.drawable.b6);break;
				case 6:holder.my_page_list_item_image2.setImageResource(R.drawable.b7);break;
				case 7:holder.my_page_list_item_image2.setImageResource(R.drawable.b8);break;
				case 8:holder.my_page_list_item_image2.setImageResource(R.drawable.b9);break;
				default:holder.my_page_list_item_image2.setImageResource(R.drawable.empty_photo);break;
				}
				imageLoader.loadImage(mList.get(position+1).get("image").toString(),holder.my_page_list_item_image2,true);
				holder.my_page_list_item_image2
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (commentState) {
									MyApplication.clickPosition = position + 1;
								} else {
									MyApplication.clickPosition = -1;
								}
								Intent intent = new Intent(context,
										DetailMain.class);
								intent.putExtra("tid", mList.get(position + 1)
										.get("tid").toString());
								context.startActivity(intent);
							}
						});

				holder.my_page_list_item_image2
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								tid = mList.get(position + 1).get("tid")
										.toString();
								deletePosition = position + 1;
								if (mList.get(position+1).get("from").toString().equals("recover")) {
									showLikeDialog();
								} else {
									if (!commentState) {
										showDeleteDialog();
									}
								}
								return true;
							}
						});
			} else {
				// The listeners are replaced with no-ops because a recycled view may still carry
				// listeners that point at another row's item.
				holder.my_page_list_item_image2
						.setImageResource(R.drawable.alpha0);
				holder.my_page_list_item_image2
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
				holder.my_page_list_item_image2
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								return false;
							}
						});
			}

			if (position == mList.size()) {
				holder.my_page_list_item_image2
						.setImageResource(R.drawable.alpha0);
				holder.my_page_list_item_image2
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
				holder.my_page_list_item_image2
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								return false;
							}
						});
			}
		} else {
			// The item at an odd position has already been drawn as the right-hand cell of the row
			// before it.
			holder.my_page_list_item_layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Stored in each row view's tag so the findViewById lookups run only once per inflated view.
	 */
	public final class ViewHolder {
		public LinearLayout my_page_list_item_layout;
		public ImageView my_page_list_item_image1;
		public ImageView my_page_list_item_image2;
	}
	
	/**
	 * Builds an AlertDialog from the exit layout with no padding and fills in its title, message
	 * and button texts. The confirm button starts DoDelete only when the network is available, and
	 * the dialog closes in either case.
	 */
	public void showDeleteDialog(){			
		final View inputDialog = LayoutInflater.from(context).inflate(
				R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog,0,0,0,0);
		dialog.show();
		final TextView exit_title = (TextView)inputDialog.findViewById(R.id.exit_title);
		final TextView exit_message = (TextView)inputDialog.findViewById(R.id.exit_message);
		final TextView my_list_detail_detele_cancel = (TextView)inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
		final TextView my_list_detail_detele_ok = (TextView)inputDialog.findViewById(R.id.my_list_detail_detele_ok);
		exit_title.setText("删除收藏");
		exit_message.setText("是否要删除对本影片的收藏？");
		my_list_detail_detele_cancel.setText("取消");
		my_list_detail_detele_ok.setText("删除");
		
		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(commonUtil.isNetworkAvailable()){
					new DoDelete().execute();
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Uses the same layout and flow as showDeleteDialog, but the confirm button starts DoLike.
	 */
	public void showLikeDialog(){			
		final View inputDialog = LayoutInflater.from(context).inflate(
				R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog,0,0,0,0);
		dialog.show();
		final TextView exit_title = (TextView)inputDialog.findViewById(R.id.exit_title);
		final TextView exit_message = (TextView)inputDialog.findViewById(R.id.exit_message);
		final TextView my_list_detail_detele_cancel = (TextView)inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
		final TextView my_list_detail_detele_ok = (TextView)inputDialog.findViewById(R.id.my_list_detail_detele_ok);
		exit_title.setText("提示");
		exit_message.setText("是否把该影片加入收藏？");
		my_list_detail_detele_cancel.setText("取消");
		my_list_detail_detele_ok.setText("收藏");
		
		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(commonUtil.isNetworkAvailable()){
					new DoLike().execute();
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * The field initializer runs when the task is constructed on the UI thread, so it captures the
	 * item chosen by the latest long press. The tid field, by contrast, is read later in the
	 * background thread.
	 */
	class DoDelete extends AsyncTask<String, String, String> {	
		
		/**
		 * Set to false when the request returns no JSON. onPostExecute then calls setNetworkMethod
		 * instead of showing a result toast.
		 */
		boolean Net = true;
		private final Map<String, Object> deleteItem = mList.get(deletePosition);

		@Override
		protected String doInBackground(String... values) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			final String url;
			// Without a uid, the request uses the device-id module and appends
			// MyApplication.deviceid. Otherwise the device id is left out.
			if(uid.equals("")){
				url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikecp_deviceid&op=unlike&tid=" + tid + "&formhash=" + formhash + "&androidflag=1&deviceid=" + MyApplication.deviceid;
			}else{
				url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikecp&op=unlike&tid=" + tid + "&formhash=" + formhash + "&androidflag=1";
			}
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			// The result stays null only when no JSON came back. If the JSON lacks data or result,
			// it becomes an empty string, which is not "1" and so shows the failure toast.
			String result = null;
			if (json == null) {
				Net = false;
			} else {
				result = "";
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				// The result cannot be null here because Net being true means the JSON was
				// received and the result was set.
				if(result.equals("1")){	
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					// The item is taken when the task is created, so the one chosen by this long
					// press is removed even if the list changed meanwhile.
					mList.remove(deleteItem);
					notifyDataSetChanged();
				}else{			
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				CommonUtil.setNetworkMethod(context);
			}
		}
	}
	
	/**
	 * Works like DoDelete but sends op=like. A successful favorite also removes the item from this
	 * list.
	 */
	class DoLike extends AsyncTask<String, String, String> {	
		
		boolean Net = true;
		private final Map<String, Object> deleteItem = mList.get(deletePosition);

		@Override
		protected String doInBackground(String... values) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			final String url;
			if(uid.equals("")){
				url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikecp_deviceid&op=like&tid=" + tid + "&formhash=" + formhash + "&androidflag=1&deviceid=" + MyApplication.deviceid;
			}else{
				url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikecp&op=like&tid=" + tid + "&formhash=" + formhash + "&androidflag=1";
			}
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			String result = null;
			if (json == null) {
				Net = false;
			} else {
				result = "";
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				if(result.equals("1")){
					Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
					// The item is removed by object rather than by index, so the captured map is
					// removed even if other items have shifted position.
					mList.remove(deleteItem);
					notifyDataSetChanged();
				}else{			
					Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				CommonUtil.setNetworkMethod(context);
			}
		}
	}
	
	/**
	 * Collapses the given view, then removes the item at index and refreshes the list once the
	 * animation ends. The index is fixed when this is called, not when the animation finishes.
	 */
	private void deleteCell(final View v, final int index) {
		AnimationListener al = new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mList.remove(index);
				notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		};
		collapse(v, al);
	}

	private void collapse(final View v, AnimationListener al) {
		// The height is captured before the animation starts. Each frame sets the height to
		// initial minus initial times progress; for example, 400 at 0.25 gives 400-100=300.
		final int initialHeight = v.getMeasuredHeight();
	
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the final frame the view is set to GONE rather than given a height of 0.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// The listener is optional. Without one, the view only collapses over 500 ms and nothing
		// is removed.
		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(500);
		v.startAnimation(anim);
	}
}
