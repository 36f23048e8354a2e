/*
 * Shows liked films as a two-column grid on top of a one-column adapter: each even position draws
 * a row holding the item at that position and the next one, and each odd position hides its row.
 * Tapping a cover does one of two things. It opens the detail screen with the item's fields and
 * on-screen bounds, or, when controllFlag is set, removes the item at once and sends an unlike
 * request through DoDelete2. A long press outside comment mode records tid and deletePosition and
 * opens showDeleteDialog, whose confirm button starts DoDelete, which removes the item only after
 * the server answers with success. Both tasks read the shared tid field, so it must be written
 * before each task is created.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLikesAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Backing list, shared with the caller when a non-empty list is passed in. Each map must hold
	 * non-null values for "image", "tid", "title" and every other key the click handlers read,
	 * because toString is called on each value.
	 */
	public List<Map<String, Object>> mList;
	private JSONParser jp;
	private CommonUtil commonUtil;
	/**
	 * When true, a tap stores the tapped index in MyApplication.clickPosition, and a long press
	 * returns false instead of opening the delete dialog.
	 */
	private boolean commentState = false;
    /**
     * Read once in the constructor. An empty value makes both delete tasks call the deviceid form
     * of the unlike endpoint and send MyApplication.deviceid.
     */
    private String uid = "";
    private ImageLoader imageLoader;
    private int[] bgImages;

	private String formhash = "";
	/**
	 * Thread id for the next unlike request. The tap and long-press handlers write it just before
	 * a delete task is made or the dialog is shown.
	 */
	private String tid = "";
	/**
	 * Index that DoDelete reads when it is constructed; it stays -1 until a long press sets it.
	 */
	private int deletePosition = -1;
	/**
	 * Read on every getView call, so a change reaches visible rows only when they are bound again.
	 * It decides whether both delete icons show and whether a tap deletes or opens details.
	 */
	public boolean controllFlag = false;

	public MyLikesAdapter(Context context, List<Map<String, Object>> pList,
			String formhash,boolean commentState,boolean controllFlag) {
		mInflater = LayoutInflater.from(context);
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		this.commentState = commentState;
		this.controllFlag = controllFlag;
		this.context = context;
		this.formhash = formhash;
		SharedPreferences sp_user = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		uid = sp_user.getString("uid", "");
		imageLoader = ImageLoader.getInstance();
		bgImages = new int[]{R.drawable.b1,R.drawable.b2,R.drawable.b3,R.drawable.b4,R.drawable.b5,R.drawable.b6,R.drawable.b7,R.drawable.b8,R.drawable.b9};

		// A null or empty list is swapped for a new one, so items a caller later adds to its own
		// empty list will not show up here.
		if (pList != null && pList.size() > 0) {
			this.mList = pList;
		} else {
			this.mList = new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public int getCount() {
		// Counts items, not drawn rows. A list of 5 items gives positions 0 to 4: positions 0, 2
		// and 4 draw rows, and positions 1 and 3 are hidden.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so ids shift whenever an item before it is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row looks up its views once and sizes both covers; a recycled row reuses the
		// holder and keeps the heights set here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_likes_item, null);
			holder.my_likes_item_layout = (LinearLayout) convertView
					.findViewById(R.id.my_likes_item_layout);
			holder.my_likes_item_image1 = (ImageView) convertView
					.findViewById(R.id.my_likes_item_image1);
			holder.my_likes_item_image2 = (ImageView) convertView
					.findViewById(R.id.my_likes_item_image2);
			holder.my_likes_item_r1 = (RelativeLayout) convertView
					.findViewById(R.id.my_likes_item_r1);
			holder.my_likes_item_r2 = (RelativeLayout) convertView
					.findViewById(R.id.my_likes_item_r2);
			holder.my_likes_item_delete1 = (ImageView) convertView
                    .findViewById(R.id.my_likes_item_delete1);
            holder.my_likes_item_delete2 = (ImageView) convertView
                    .findViewById(R.id.my_likes_item_delete2);
			
			// Requires the adapter's context to be an Activity, because the cast below fails for
			// any other Context.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int width = dm.widthPixels;
			ViewGroup.LayoutParams para1 = holder.my_likes_item_image1
					.getLayoutParams();
			// Each cover is half the screen width minus 20 pixels wide, with a height of 4/3 of
			// that, worked in integer steps. For width 1080: (540 - 20) / 3 = 173, and 173 * 4 =
			// 692 pixels.
			para1.height = ((width / 2) - 20) / 3 * 4;
			ViewGroup.LayoutParams para2 = holder.my_likes_item_image2
					.getLayoutParams();
			para2.height = ((width / 2) - 20) / 3 * 4;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An even position owns a row with items position and position + 1. An odd position hides
		// its layout, so each item is drawn only once, in the row before it.
		if (position % 2 == 0) {
			holder.my_likes_item_layout.setVisibility(View.VISIBLE);
			if (controllFlag) {
                holder.my_likes_item_delete1.setVisibility(View.VISIBLE);
                holder.my_likes_item_delete2.setVisibility(View.VISIBLE);
			} else {
				holder.my_likes_item_delete1.setVisibility(View.GONE);
                holder.my_likes_item_delete2.setVisibility(View.GONE);
			}
			// A placeholder is set only when the view's tag is missing or differs from this item's
			// image string, so binding the same item again does not flash a placeholder before
			// loadImage runs.
			if (holder.my_likes_item_image1.getTag() == null || !holder.my_likes_item_image1.getTag().toString().equals(mList.get(position).get("image").toString())) {
				// Placeholders cycle through b1 to b9 by item index. For example, position 10
				// gives 10 % 9 = 1 and so b2.
				switch (position%9) {
				case 0:
					holder.my_likes_item_image1.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.my_likes_item_image1.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.my_likes_item_image1.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.my_likes_item_image1.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.my_likes_item_image1.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.my_likes_item_image1.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.my_likes_item_image1.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.my_likes_item_image1.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.my_likes_item_image1.setImageResource(R.drawable.b9);
					break;
				default:
					holder.my_likes_item_image1.setImageResource(R.drawable.empty_photo);
					break;
				}
			}
		    imageLoader.loadImage(mList.get(position)
		            .get("image").toString(),
		            holder.my_likes_item_image1,true);
			final ViewHolder itemHolder = holder;
			holder.my_likes_item_image1
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// In edit mode the tap deletes the item instead of opening details,
							// and it first logs the film title as a ZhugeSDK event.
							if (controllFlag) {
								JSONObject eventAttributes = new JSONObject();
								try {
									eventAttributes.put("片名", mList.get(position).get("title").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(context, "V3.1_想看页点击删除影片cell", eventAttributes);
								
								// DoDelete2 copies tid when it is created, so tid must be set
								// before the task is made.
								tid = mList.get(position).get("tid").toString();
								if (commonUtil.isNetworkAvailable()) {
									new DoDelete2().execute();
								} 
								// The item is removed whether or not the request was sent, so with
								// no network it disappears from this list but the server is never
								// told. notifyDataSetChanged then binds the rows again, and every
								// later item moves back one slot.
								mList.remove(position);
								notifyDataSetChanged();
							} else {
								JSONObject eventAttributes = new JSONObject();
								try {
									eventAttributes.put("片名", mList.get(position).get("title").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(context, "V3.1_想看页点击Cell", eventAttributes);
								
								if (commentState) {
									// Records which item opened the detail screen in comment mode;
									// outside it the value is reset to -1, so an older index is
									// not left behind.
									MyApplication.clickPosition = position;
                                } else {
                                	MyApplication.clickPosition = -1;
                                }
								Intent intent_detail = new Intent(
										context,
										DetailMain.class);
								intent_detail.putExtra(
										"tid",
										mList.get(position)
												.get("tid").toString());
								
								// Along with the item's fields, the intent carries the cover's
								// screen position, its current size and the device orientation.
								int[] location = new int[2];
								itemHolder.my_likes_item_image1.getLocationOnScreen(location);
								intent_detail.putExtra("orientation", context.getResources().getConfiguration().orientation);
								intent_detail.putExtra("left", location[0]);
								intent_detail.putExtra("top", location[1]);
								intent_detail.putExtra("width", itemHolder.my_likes_item_image1.getWidth());
								intent_detail.putExtra("height", itemHolder.my_likes_item_image1.getHeight());
								intent_detail.putExtra("imageUrl", mList.get(position)
				                        .get("image").toString());
								intent_detail.putExtra(
										"original_title",
										mList.get(position)
												.get("original_title")
												.toString());
								intent_detail.putExtra("title",
										mList.get(position).get("title")
												.toString());
								intent_detail
										.putExtra(
												"itemratingaverage",
												mList.get(position)
														.get("itemratingaverage")
														.toString());
								intent_detail
										.putExtra(
												"itemratingcount",
												mList.get(position)
														.get("itemratingcount")
														.toString());
								intent_detail.putExtra("pubdate",
										mList.get(position).get("pubdate")
												.toString());
								intent_detail
										.putExtra(
												"itemruntime",
												mList.get(position)
														.get("itemruntime")
														.toString());
								intent_detail.putExtra("directors",
										mList.get(position).get("directors")
												.toString());
								intent_detail.putExtra("casts",
										mList.get(position).get("casts")
												.toString());
								intent_detail.putExtra(
										"itemsummary",
										mList.get(position)
												.get("itemsummary").toString());
								intent_detail.putExtra("message", mList
										.get(position).get("message")
										.toString());
								intent_detail.putExtra("isliked", mList
										.get(position).get("isliked")
										.toString());
								context.startActivity(intent_detail);
							}
						}
					});
			holder.my_likes_item_image1
					.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View arg0) {
							// Outside comment mode the long press is consumed. deletePosition is
							// set before the dialog opens because DoDelete captures the item from
							// it when the confirm button creates the task.
							if (!commentState) {
								tid = mList.get(position).get("tid").toString();
								deletePosition = position;
								showDeleteDialog();
								return true;
							} 
							// In comment mode, returning false leaves the long press unconsumed, so
							// Android can still run the click listener when the finger lifts.
							return false;
						}
					});
			// The right slot holds item position + 1 only when that item exists. With an odd item
			// count, the last row has an empty right slot.
			if (position + 1 < mList.size()) {
				if (holder.my_likes_item_image2.getTag() == null || !holder.my_likes_item_image2.getTag().toString().equals(mList.get(position+1).get("image").toString())) {
					// Same placeholder cycle as the left cover, keyed by the right item's own
					// index. For example, position 8 gives 9 % 9 = 0 and so b1.
					switch ((position+1)%9) {
					case 0:
						holder.my_likes_item_image2.setImageResource(R.drawable.b1);
						break;
					case 1:
						holder.my_likes_item_image2.setImageResource(R.drawable.b2);
						break;
					case 2:
						holder.my_likes_item_image2.setImageResource(R.drawable.b3);
						break;
					case 3:
						holder.my_likes_item_image2.setImageResource(R.drawable.b4);
						break;
					case 4:
						holder.my_likes_item_image2.setImageResource(R.drawable.b5);
						break;
					case 5:
						holder.my_likes_item_image2.setImageResource(R.drawable.b6);
						break;
					case 6:
						holder.my_likes_item_image2.setImageResource(R.drawable.b7);
						break;
					case 7:
						holder.my_likes_item_image2.setImageResource(R.drawable.b8);
						break;
					case 8:
						holder.my_likes_item_image2.setImageResource(R.drawable.b9);
						break;
					default:
						holder.my_likes_item_image2.setImageResource(R.drawable.empty_photo);
						break;
					}
				}
				imageLoader.loadImage(mList.get(position+1)
			            .get("image").toString(),
			            holder.my_likes_item_image2,true);
				holder.my_likes_item_image2
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same delete-on-tap path as the left cover, shifted to index
								// position + 1. tid is set before DoDelete2 is created because the
								// task copies it at that moment.
								if (controllFlag) {
									JSONObject eventAttributes = new JSONObject();
									try {
										eventAttributes.put("片名", mList.get(position+1).get("title").toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ZhugeSDK.getInstance().onEvent(context, "V3.1_想看页点击删除影片cell", eventAttributes);
									tid = mList.get(position + 1)
											.get("tid").toString();
									if (commonUtil.isNetworkAvailable()) {
										new DoDelete2().execute();
									}
									mList.remove(position + 1);
									notifyDataSetChanged();
								} else {
									JSONObject eventAttributes = new JSONObject();
									try {
										eventAttributes.put("片名", mList.get(position+1).get("title").toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ZhugeSDK.getInstance().onEvent(context, "V3.1_想看页点击Cell", eventAttributes);
									// Same rule as the left cover, but it stores position + 1 so
									// the index names the right-hand item.
									if (commentState) {
										MyApplication.clickPosition = position + 1;
                                    } else {
                                    	MyApplication.clickPosition = -1;
                                    }
									Intent intent_detail = new Intent(
											context,
											DetailMain.class);
									intent_detail.putExtra(
											"tid",
											mList.get(position +1)
													.get("tid").toString());
									int[] location = new int[2];
									itemHolder.my_likes_item_image2.getLocationOnScreen(location);
									intent_detail.putExtra("orientation", context.getResources().getConfiguration().orientation);
									intent_detail.putExtra("left", location[0]);
									intent_detail.putExtra("top", location[1]);
									intent_detail.putExtra("width", itemHolder.my_likes_item_image2.getWidth());
									intent_detail.putExtra("height", itemHolder.my_likes_item_image2.getHeight());
									intent_detail.putExtra("imageUrl", mList.get(position+1)
					                        .get("image").toString());
									intent_detail.putExtra(
											"original_title",
											mList.get(position + 1)
													.get("original_title")
													.toString());
									intent_detail.putExtra(
											"title",
											mList.get(position + 1)
													.get("title").toString());
									intent_detail
											.putExtra(
													"itemratingaverage",
													mList.get(position + 1)
															.get("itemratingaverage")
															.toString());
									intent_detail
											.putExtra(
													"itemratingcount",
													mList.get(position + 1)
															.get("itemratingcount")
															.toString());
									intent_detail
											.putExtra(
													"pubdate",
													mList.get(position + 1)
															.get("pubdate")
															.toString());
									intent_detail
											.putExtra(
													"itemruntime",
													mList.get(position + 1)
															.get("itemruntime")
															.toString());
									intent_detail
											.putExtra(
													"directors",
													mList.get(position + 1)
															.get("directors")
															.toString());
									intent_detail
											.putExtra(
													"casts",
													mList.get(position + 1)
															.get("casts")
															.toString());
									intent_detail
											.putExtra(
													"itemsummary",
													mList.get(position + 1)
															.get("itemsummary")
															.toString());
									intent_detail
											.putExtra(
													"message",
													mList.get(position + 1)
															.get("message")
															.toString());
									intent_detail
											.putExtra(
													"isliked",
													mList.get(position + 1)
															.get("isliked")
															.toString());
									context.startActivity(intent_detail);
								}
							}
						});
				holder.my_likes_item_image2
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								// Same as the left long press, but it targets item position + 1
								// for both tid and deletePosition.
								if (!commentState) {
									tid = mList.get(position + 1).get("tid")
											.toString();
									deletePosition = position + 1;
									showDeleteDialog();
									return true;
								} 
								return false;
							}
						});
			} else {
				// An empty right slot shows alpha0 and gets no-op listeners. These replace the
				// listeners a recycled view may still hold from an earlier binding, which would
				// otherwise act on an item from a different row.
				holder.my_likes_item_delete2.setVisibility(View.GONE);
				holder.my_likes_item_image2.setImageResource(R.drawable.alpha0);
				holder.my_likes_item_image2
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		        holder.my_likes_item_image2
                .setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        return false;
                    }
                });
			}
			if (position == mList.size()) {
				holder.my_likes_item_delete2.setVisibility(View.GONE);
				holder.my_likes_item_image2.setImageResource(R.drawable.alpha0);
				holder.my_likes_item_image2
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				holder.my_likes_item_image2
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								return false;
							}
						});
			}
		} else {
			// The row of an odd position is hidden because its item is already drawn as the right
			// slot of the even row before it.
			holder.my_likes_item_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Builds and shows a confirm dialog from the exit layout, then sets its title, message and
	 * button texts. Cancel only dismisses it; confirm hands the deletion to DoDelete.
	 */
	public void showDeleteDialog() {
        LayoutInflater factory = LayoutInflater.from(context);
        final View inputDialog = factory.inflate(R.layout.exit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        dialog.setView(inputDialog, 0, 0, 0, 0);
        dialog.show();
        TextView exit_title = (TextView) inputDialog
                .findViewById(R.id.exit_title);
        TextView exit_message = (TextView) inputDialog
                .findViewById(R.id.exit_message);
        TextView my_list_detail_detele_cancel = (TextView) inputDialog
                .findViewById(R.id.my_list_detail_detele_cancel);
        TextView my_list_detail_detele_ok = (TextView) inputDialog
                .findViewById(R.id.my_list_detail_detele_ok);

        exit_title.setText("删除收藏");
        exit_message.setText("是否要删除对本影片的收藏？");
        my_list_detail_detele_cancel.setText("取消");
        my_list_detail_detele_ok.setText("删除");
        my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The request starts only when a network is available, and the dialog closes
                // either way. The list is not touched here; DoDelete removes the item only after
                // the server answers with success.
                if (commonUtil.isNetworkAvailable()) {
                    new DoDelete().execute();
                } 
                dialog.dismiss();
            }
        });
    }
	
	public final class ViewHolder {
		public LinearLayout my_likes_item_layout;
		public RelativeLayout my_likes_item_r1;
		public RelativeLayout my_likes_item_r2;
		public ImageView my_likes_item_image1;
		public ImageView my_likes_item_image2;
		public ImageView my_likes_item_delete1;
		public ImageView my_likes_item_delete2;
	}
	
	  /**
	   * Removes the item at index only after the collapse animation on v ends, so the row shrinks
	   * before the data and the list change.
	   */
	  private void deleteCell(final View v, final int index) {
	        AnimationListener al = new AnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation arg0) {
	                mList.remove(index);
	                notifyDataSetChanged();

	            }

	            @Override
	            public void onAnimationRepeat(Animation animation) {
	            }

	            @Override
	            public void onAnimationStart(Animation animation) {
	            }
	        };
	        // 这是一个一直缩小高度的动画
	        collapse(v, al);
	    }

	    private void collapse(final View v, AnimationListener al) {
	        // The measured height at the start is the full height. Each frame sets the height to
	        // initialHeight minus its share; for example, 400 pixels at time 0.25 gives 400 - 100
	        // = 300.
	        final int initialHeight = v.getMeasuredHeight();

	        Animation anim = new Animation() {
	            @Override
	            protected void applyTransformation(float interpolatedTime,
	                    Transformation t) {
	                // On the last frame the view is set to GONE instead of being given a height of
	                // 0.
	                if (interpolatedTime == 1) {
	                    v.setVisibility(View.GONE);
	                } else {
	                    v.getLayoutParams().height = initialHeight
	                            - (int) (initialHeight * interpolatedTime);
	                    v.requestLayout();
	                }
	            }

	            @Override
	            public boolean willChangeBounds() {
	                return true;
	            }
	        };
	        if (al != null) {
	            anim.setAnimationListener(al);
	        }
	        // The collapse runs over 500 milliseconds, and then onAnimationEnd in deleteCell
	        // removes the item.
	        anim.setDuration(500);
	        v.startAnimation(anim);
	    }
	/**
	 * Unlike request for the long-press path. It changes the list only when the server reports
	 * success.
	 */
	class DoDelete extends AsyncTask<String, String, String> {
		boolean Net = true;
		/**
		 * Read from mList on the UI thread when the task is built, so deletePosition must be a
		 * valid index at that moment. Removing the item by reference later still hits the right
		 * map even if indices have shifted.
		 */
		private final Map<String, Object> deleteItem = mList.get(deletePosition);

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... f_url) {
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			String CONTENT_URL="",result="";
			// An empty uid selects the deviceid endpoint, which also sends MyApplication.deviceid.
			// Both forms send tid, formhash and androidflag=1.
			if (uid.equals("")) {
				CONTENT_URL = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp_deviceid&op=unlike"
						+ "&tid=" + tid
						+ "&formhash=" + formhash
						+ "&androidflag=1"
						+ "&deviceid=" + MyApplication.deviceid;		
			} else {
				CONTENT_URL = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike"
						+ "&tid=" + tid
						+ "&formhash=" + formhash
						+ "&androidflag=1";				
			}
			JSONObject json2 = jp.makeHttpRequest(CONTENT_URL, "GET",
					params2);
			// A null response counts as a network failure, and onPostExecute then calls
			// CommonUtil.setNetworkMethod instead of reading the result.
			if (json2 == null) {
				Net = false;
				return null;
			} else {
				result = "";
				// If "data" or "result" is missing, result stays "", and onPostExecute shows the
				// failure toast.
				try {
					JSONObject resultJson = json2.getJSONObject("data");
					result = resultJson.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// Only the exact string "1" counts as success; any other value, including "",
				// leaves the list unchanged.
				if (result.equals("1")) {
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					// The item is taken when the task is created, so the one chosen by this long
					// press is removed even if the list changed meanwhile.
					mList.remove(deleteItem);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				CommonUtil.setNetworkMethod(context);
			}

		}
	}

	/**
	 * Unlike request for the tap-to-delete path. The request is the same as in DoDelete, but the
	 * item is already gone from the list, so the server's answer does not change it.
	 */
	class DoDelete2 extends AsyncTask<String, String, String> {
		boolean Net = true;
		// Copied when the task is created, so a later tap cannot change this request's tid.
		private final String tid = MyLikesAdapter.this.tid;

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... f_url) {
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			String CONTENT_URL="",result="";
			if (uid.equals("")) {
				CONTENT_URL = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp_deviceid&op=unlike"
						+ "&tid=" + tid
						+ "&formhash=" + formhash
						+ "&androidflag=1"
						+ "&deviceid=" + MyApplication.deviceid;		
			} else {
				CONTENT_URL = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike"
						+ "&tid=" + tid
						+ "&formhash=" + formhash
						+ "&androidflag=1";				
			}
			JSONObject json2 = jp.makeHttpRequest(CONTENT_URL, "GET",
					params2);
			if (json2 == null) {
				Net = false;
				return null;
			} else {
				result = "";
				try {
					JSONObject resultJson = json2.getJSONObject("data");
					result = resultJson.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both success and a server-side failure do nothing here, because the tap handler has
			// already removed the item. Only a null response reaches setNetworkMethod.
			if (Net) {
				
			} else {
				CommonUtil.setNetworkMethod(context);
			}
		}
	}
}
