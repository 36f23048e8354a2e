/*
 * Backs a grid of the user's saved films. Each row is a map with keys such as "image", "tid" and
 * "title", and getView binds the row's poster onto a recycled cell, loaded through ImageLoader
 * over a rotating placeholder. The public controllFlag turns on edit mode: a tap then fades the
 * tapped cell and slides the cells after it, and when the fade ends it logs an analytics event,
 * starts DoDelete2 and removes the item locally. Outside edit mode a tap opens DetailMain with the
 * row's fields. A long press, when commentState is false, opens a confirm dialog whose OK button
 * runs DoDelete, which removes the item only after the server answers "1". Both tasks build the
 * same unlike request and use the device-id endpoint when no uid is stored.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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

public class MyLikes2Adapter extends BaseAdapter {// 收藏

	/**
	 * Backing rows. A non-empty list passed to the constructor is used as is, so removals made
	 * here also change the caller's list.
	 */
	public List<Map<String, Object>> mList;
	private LayoutInflater mInflater;

	/**
	 * Read from the "userinfo" preferences. When it is empty, both delete tasks use the device-id
	 * URL instead of the logged-in one.
	 */
	private String uid = "";// 用户id
	private String formhash = "";// 登录动态参数
	/**
	 * Thread id for the next delete request. The long press and the animation-end handlers write
	 * it just before a task is built.
	 */
	private String tid = "";// 帖子id
	/**
	 * Read by DoDelete's field initializer, so it must point at a valid row whenever a DoDelete is
	 * constructed.
	 */
	private int deletePosition = -1;// 删除的下标

	private int[] bgImages;// 背景图像数组
	/**
	 * When true, a long press does nothing and a normal tap records its position in
	 * MyApplication.clickPosition.
	 */
	private boolean commentState = false;
	/**
	 * Edit mode. Taps read it live, but the delete icons only change on the next getView call, for
	 * example after notifyDataSetChanged.
	 */
	public boolean controllFlag = false;

	private ImageLoader imageLoader;
	private Context context;
	private JSONParser jp;
	private CommonUtil commonUtil;
	private int width = 0;// 屏幕的宽度
	/**
	 * Must be set by the caller for edit-mode taps to work; while it is null such taps do nothing.
	 */
	public GridView gridview = null;// gridview
	/**
	 * Index among the grid's current child views, not an index into mList. If the tapped cell is
	 * not found among the children, it keeps its previous value.
	 */
	private int removePosition = 0;// 要删除的位置

	public MyLikes2Adapter(Context context, List<Map<String, Object>> pList,
			String formhash, boolean commentState, boolean controllFlag) {
		this.mInflater = LayoutInflater.from(context);
		this.commonUtil = new CommonUtil(context);
		this.jp = new JSONParser(context);
		this.commentState = commentState;
		this.controllFlag = controllFlag;
		this.context = context;
		this.formhash = formhash;

		// The context must be an Activity, because it is cast to reach the window manager; the
		// screen width read here sizes each cell in getView.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;

		SharedPreferences userinfo = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		uid = userinfo.getString("uid", "");

		imageLoader = ImageLoader.getInstance();
		bgImages = new int[] { R.drawable.b1, R.drawable.b2, R.drawable.b3,
				R.drawable.b4, R.drawable.b5, R.drawable.b6, R.drawable.b7,
				R.drawable.b8, R.drawable.b9 };

		// A null or empty list is replaced with a fresh one, so mList is never null and getCount
		// returns 0 for no data.
		if (pList != null && pList.size() > 0) {
			this.mList = pList;
		} else {
			this.mList = new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();// 返回数组的长度
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position itself is used as the id, so ids shift whenever an item is removed.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		// First use of a cell: inflate it, cache its child views in a ViewHolder and fix the image
		// height once. Recycled cells skip all of this.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_likes2_item, null);
			holder.my_likes2_item_image = (ImageView) convertView
					.findViewById(R.id.my_likes2_item_image);
			holder.my_likes2_item_delete = (ImageView) convertView
					.findViewById(R.id.my_likes2_item_delete);
			holder.my_likes2_item_layout = (RelativeLayout) convertView
					.findViewById(R.id.my_likes2_item_layout);

			LayoutParams twoParams = holder.my_likes2_item_image
					.getLayoutParams();
			// Gives a 3:4 width-to-height box for a cell about half the screen wide minus 20 px.
			// With a 1080 px screen, (540 - 20) / 3 = 173 after integer division, and 173 * 4 =
			// 692 px.
			twoParams.height = ((width / 2 - 20) / 3) * 4;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (controllFlag) {// 启用编辑模式
			holder.my_likes2_item_delete.setVisibility(View.VISIBLE);

			// In edit mode a placeholder is drawn only when the image has no tag. The placeholder
			// cycles through b1..b9 by position: position 10 gives 10 % 9 = 1, so b2.
			if (holder.my_likes2_item_image.getTag() == null) {
				switch (position % 9) {
				case 0:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b9);
					break;
				default:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.empty_photo);
					break;
				}
			}

		} else {// 关闭编辑模式
			holder.my_likes2_item_delete.setVisibility(View.GONE);

			// When the image's tag already matches this row's image URL, the empty branch leaves
			// the current picture in place. Otherwise the same position-based placeholder is drawn
			// first.
			if (holder.my_likes2_item_image.getTag() != null
					&& holder.my_likes2_item_image.getTag().toString()
							.equals(mList.get(position).get("image")
									.toString()))
				;
			else {
				switch (position % 9) {
				case 0:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.b9);
					break;
				default:
					holder.my_likes2_item_image
							.setImageResource(R.drawable.empty_photo);
					break;
				}
			}
		}

		// Requested on every bind, after any placeholder is set. The row must hold an "image"
		// value, since toString() is called on it.
		imageLoader.loadImage(mList.get(position).get("image").toString(),
				holder.my_likes2_item_image, true);

		holder.my_likes2_item_image
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Edit mode: animate the cells, then delete when the tapped cell's fade
						// ends.
						if (controllFlag) {// 删除模式
							if (gridview != null) {
								// The row is captured now, so the later removal targets this item
								// even if positions move during the animation.
								final Map<String, Object> item = mList.get(position);
								// Child indexes count only the cells currently attached to the
								// grid, which differ from adapter positions once the grid has
								// scrolled. The loop finds this cell's child index by identity.
								int count = gridview.getChildCount();
								for (int i = 0; i < count; i++) {
									if (holder.my_likes2_item_layout == gridview
											.getChildAt(i)) {
										removePosition = i;
										break;
									}
								}

								// 播放删除动画
								if (removePosition % 2 == 0) {// 偶数下标删除位置
									Animation animation = AnimationUtils
											.loadAnimation(context,
													R.anim.delete_alpha_1_0);
									gridview.getChildAt(removePosition)
											.startAnimation(animation);
									if (count > removePosition + 1) {
										gridview.getChildAt(removePosition + 1)
												.startAnimation(
														AnimationUtils
																.loadAnimation(
																		context,
																		R.anim.delete_tran_right_left));
										if (count > removePosition + 2) {
											gridview.getChildAt(
													removePosition + 2)
													.startAnimation(
															AnimationUtils
																	.loadAnimation(
																			context,
																			R.anim.delete_tran_bottom_top));
											if (count > removePosition + 3) {
												gridview.getChildAt(
														removePosition + 3)
														.startAnimation(
																AnimationUtils
																		.loadAnimation(
																				context,
																				R.anim.delete_tran_right_left));
												if (count > removePosition + 4) {
													gridview.getChildAt(
															removePosition + 4)
															.startAnimation(
																	AnimationUtils
																			.loadAnimation(
																					context,
																					R.anim.delete_tran_bottom_top));
													if (count > removePosition + 5) {
														gridview.getChildAt(
																removePosition + 5)
																.startAnimation(
																		AnimationUtils
																				.loadAnimation(
																						context,
																						R.anim.delete_tran_right_left));
														if (count > removePosition + 6) {
															gridview.getChildAt(
																	removePosition + 6)
																	.startAnimation(
																			AnimationUtils
																					.loadAnimation(
																							context,
																							R.anim.delete_tran_bottom_top));
															if (count > removePosition + 7) {
																gridview.getChildAt(
																		removePosition + 7)
																		.startAnimation(
																				AnimationUtils
																						.loadAnimation(
																								context,
																								R.anim.delete_tran_right_left));
																if (count > removePosition + 8) {
																	gridview.getChildAt(
																			removePosition + 8)
																			.startAnimation(
																					AnimationUtils
																							.loadAnimation(
																									context,
																									R.anim.delete_tran_bottom_top));
																	if (count > removePosition + 9) {
																		gridview.getChildAt(
																				removePosition + 9)
																				.startAnimation(
																						AnimationUtils
																								.loadAnimation(
																										context,
																										R.anim.delete_tran_right_left));
																		if (count > removePosition + 10) {
																			gridview.getChildAt(
																					removePosition + 10)
																					.startAnimation(
																							AnimationUtils
																									.loadAnimation(
																											context,
																											R.anim.delete_tran_bottom_top));
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}

									// Only the tapped cell's fade carries this listener, so the
									// data change waits for that fade to finish.
									animation
											.setAnimationListener(new AnimationListener() {// 动画监听事件

												@Override
												public void onAnimationStart(
														Animation animation) {
													// 动画开始事件
												}

												@Override
												public void onAnimationRepeat(
														Animation animation) {
													// 动画重复事件
												}

												@Override
												public void onAnimationEnd(
														Animation animation) {
													// 动画结束事件
													JSONObject eventObject = new JSONObject();
													try {
														eventObject.put(
																"片名",
																item.get("title")
																		.toString());
													} catch (JSONException e) {

														e.printStackTrace();
													}
													ZhugeSDK.getInstance()
															.onEvent(
																	context,
																	"V3.1_想看页点击删除影片cell",
																	eventObject);

													// DoDelete2 copies tid when it is created, so tid
													// must be set before the task is made.
													tid = item.get("tid").toString();
													if (commonUtil
															.isNetworkAvailable()) {
														new DoDelete2()
																.execute();
													}
													// The item is removed locally whether or not the
													// request was sent or succeeded, because DoDelete2
													// never restores it. The removal uses the item
													// captured when the cell was tapped.
													mList.remove(item);
													notifyDataSetChanged();
												}

											});
								} else {// 奇数下标删除位置
									// Same as the even branch, except the alternation starts with
									// bottom-to-top for the next cell and then right-to-left.
									Animation animation = AnimationUtils
											.loadAnimation(context,
													R.anim.delete_alpha_1_0);
									gridview.getChildAt(removePosition)
											.startAnimation(animation);
									if (count > removePosition + 1) {
										gridview.getChildAt(removePosition + 1)
												.startAnimation(
														AnimationUtils
																.loadAnimation(
																		context,
																		R.anim.delete_tran_bottom_top));
										if (count > removePosition + 2) {
											gridview.getChildAt(
													removePosition + 2)
													.startAnimation(
															AnimationUtils
																	.loadAnimation(
																			context,
																			R.anim.delete_tran_right_left));
											if (count > removePosition + 3) {
												gridview.getChildAt(
														removePosition + 3)
														.startAnimation(
																AnimationUtils
																		.loadAnimation(
																				context,
																				R.anim.delete_tran_bottom_top));
												if (count > removePosition + 4) {
													gridview.getChildAt(
															removePosition + 4)
															.startAnimation(
																	AnimationUtils
																			.loadAnimation(
																					context,
																					R.anim.delete_tran_right_left));
													if (count > removePosition + 5) {
														gridview.getChildAt(
																removePosition + 5)
																.startAnimation(
																		AnimationUtils
																				.loadAnimation(
																						context,
																						R.anim.delete_tran_bottom_top));
														if (count > removePosition + 6) {
															gridview.getChildAt(
																	removePosition + 6)
																	.startAnimation(
																			AnimationUtils
																					.loadAnimation(
																							context,
																							R.anim.delete_tran_right_left));
															if (count > removePosition + 7) {
																gridview.getChildAt(
																		removePosition + 7)
																		.startAnimation(
																				AnimationUtils
																						.loadAnimation(
																								context,
																								R.anim.delete_tran_bottom_top));
																if (count > removePosition + 8) {
																	gridview.getChildAt(
																			removePosition + 8)
																			.startAnimation(
																					AnimationUtils
																							.loadAnimation(
																									context,
																									R.anim.delete_tran_right_left));
																	if (count > removePosition + 9) {
																		gridview.getChildAt(
																				removePosition + 9)
																				.startAnimation(
																						AnimationUtils
																								.loadAnimation(
																										context,
																										R.anim.delete_tran_bottom_top));
																		if (count > removePosition + 10) {
																			gridview.getChildAt(
																					removePosition + 10)
																					.startAnimation(
																							AnimationUtils
																									.loadAnimation(
																											context,
																											R.anim.delete_tran_right_left));
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}

									animation
											.setAnimationListener(new AnimationListener() {// 动画监听事件

												@Override
												public void onAnimationStart(
														Animation animation) {
													// 动画开始事件
												}

												@Override
												public void onAnimationRepeat(
														Animation animation) {
													// 动画重复事件
												}

												@Override
												public void onAnimationEnd(
														Animation animation) {
													// 动画结束事件
													JSONObject eventObject = new JSONObject();
													try {
														eventObject.put(
																"片名",
																item.get("title")
																		.toString());
													} catch (JSONException e) {

														e.printStackTrace();
													}
													ZhugeSDK.getInstance()
															.onEvent(
																	context,
																	"V3.1_想看页点击删除影片cell",
																	eventObject);

													tid = item.get("tid").toString();
													if (commonUtil
															.isNetworkAvailable()) {
														new DoDelete2()
																.execute();
													}
													mList.remove(item);
													notifyDataSetChanged();
												}

											});
								}
							}
						} else {// 普通模式
							// Normal mode: log the tap with the film title, then open the detail
							// screen for this row.
							JSONObject eventObject = new JSONObject();
							try {
								eventObject.put("片名", mList.get(position)
										.get("title").toString());
							} catch (JSONException e) {

								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(context,
									"V3.1_想看页点击Cell", eventObject);

							// The tapped position is published through a static field only when
							// commentState is set; otherwise -1 is stored.
							if (commentState) {
								MyApplication.clickPosition = position;
							} else {
								MyApplication.clickPosition = -1;
							}

							Intent intent = new Intent(context, DetailMain.class);
							intent.putExtra("tid", mList.get(position).get("tid")
									.toString());
							// Left, top, width and height passed below describe where the tapped
							// image sits on screen at the moment of the tap.
							int[] screenLocation = new int[2];
							holder.my_likes2_item_image
									.getLocationOnScreen(screenLocation);
							intent.putExtra("orientation", context
									.getResources().getConfiguration().orientation);
							intent.putExtra("left", screenLocation[0]);
							intent.putExtra("top", screenLocation[1]);
							intent.putExtra("width",
									holder.my_likes2_item_image.getWidth());
							intent.putExtra("height",
									holder.my_likes2_item_image.getHeight());
							// Each of these extras calls toString() on a map value, so every key
							// read here must be present in the row.
							intent.putExtra("imageUrl", mList.get(position)
									.get("image").toString());
							intent.putExtra("original_title", mList.get(position)
									.get("original_title").toString());
							intent.putExtra("title", mList.get(position)
									.get("title").toString());
							intent.putExtra("itemratingaverage", mList
									.get(position).get("itemratingaverage")
									.toString());
							intent.putExtra("itemratingcount", mList.get(position)
									.get("itemratingcount").toString());
							intent.putExtra("pubdate", mList.get(position)
									.get("pubdate").toString());
							intent.putExtra("itemruntime", mList.get(position)
									.get("itemruntime").toString());
							intent.putExtra("directors", mList.get(position)
									.get("directors").toString());
							intent.putExtra("casts", mList.get(position).get("casts")
									.toString());
							intent.putExtra("itemsummary", mList.get(position)
									.get("itemsummary").toString());
							intent.putExtra("message", mList.get(position)
									.get("message").toString());
							intent.putExtra("isliked", mList.get(position)
									.get("isliked").toString());

							context.startActivity(intent);
						}
					}
				});

		holder.my_likes2_item_image
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Long press offers deletion only when commentState is false.
						if (!commentState) {
							tid = mList.get(position)
									.get("tid").toString();
							// DoDelete takes the item at this index when it is created, and
							// removes that item when the request returns.
							deletePosition = position;

							showDeleteDialog();
						}
						// The long press is consumed only when it offers deletion; otherwise the
						// click listener can still fire on release.
						return !commentState;
					}
				});
		return convertView;
	}

	/**
	 * Inflates the layout, shows it in a dialog, then fills its title, message and button texts.
	 * The tid and deletePosition set by the long press stay in the fields until DoDelete is built.
	 */
	public void showDeleteDialog() {
		View view1 = LayoutInflater.from(context).inflate(R.layout.exit, null);

		Builder mBuilder = new AlertDialog.Builder(context);
		final AlertDialog dialog = mBuilder.create();
		dialog.setView(view1, 0, 0, 0, 0);
		dialog.show();

		TextView exit_title = (TextView) view1.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) view1
				.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) view1
				.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) view1
				.findViewById(R.id.my_list_detail_detele_ok);

		exit_title.setText("删除收藏");
		exit_message.setText("是否要删除对本影片的收藏？");
		my_list_detail_detele_cancel.setText("取消");
		my_list_detail_detele_ok.setText("删除");

		my_list_detail_detele_cancel
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network nothing is sent and the dialog just closes, so the item stays
				// in the list.
				if (commonUtil.isNetworkAvailable()) {
					new DoDelete().execute();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends the unlike request off the main thread. On the main thread it shows a toast and, on
	 * success, removes the row that was chosen by the long press.
	 */
	class DoDelete extends AsyncTask<String, String, String> {
		boolean Net = true;
		/**
		 * Evaluated when the task object is constructed, so deletePosition must already be set. An
		 * index outside the list makes List.get throw at construction.
		 */
		private final Map<String, Object> deleteItem = mList.get(deletePosition);

		@Override
		protected String doInBackground(String... args) {
			// 发送请求
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = null;
			// With no stored uid, the device-id variant of the endpoint is used and the device id
			// is appended; otherwise the plain endpoint relies on formhash.
			if (uid.equals("")) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp_deviceid&op=unlike&tid="
						+ tid + "&formhash=" + formhash
						+ "&androidflag=1&deviceid=" + MyApplication.deviceid;
			} else {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}
			// A null reply marks the network as failed and leaves result null. A reply without
			// data.result leaves result as "", which onPostExecute reports as a failed delete.
			final JSONObject json = jp.makeHttpRequest(url, "GET", params);
			String result = null;
			if (json == null) {
				Net = false;
			} else {
				result = "";
				try {
					if (!uid.equals("")) {
						JSONObject jsonObject = json.getJSONObject("data");
						result = jsonObject.getString("result");
					} else {
						JSONObject jsonObject = json.getJSONObject("data");
						result = jsonObject.getString("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Net is true only when a reply arrived, and then result is never null, so equals is
			// safe to call.
			if (Net) {
				// Only the exact string "1" counts as success, and only then is the item chosen
				// by the long press removed, even if the list changed meanwhile.
				if (result.equals("1")) {
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					mList.remove(deleteItem);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// With no reply, setNetworkMethod is called with the context; no item is removed.
				CommonUtil.setNetworkMethod(context);
			}
		}

	}

	/**
	 * Sends the same unlike request as DoDelete but never touches the list, because the caller has
	 * already removed the item. Only a missing reply is reported.
	 */
	class DoDelete2 extends AsyncTask<String, String, String> {
		boolean Net = true;
		// Copied when the task is created, so a later tap cannot change this request's tid.
		private final String tid = MyLikes2Adapter.this.tid;

		@Override
		protected String doInBackground(String... args) {
			// 发送请求
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = null;
			if (uid.equals("")) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp_deviceid&op=unlike&tid="
						+ tid + "&formhash=" + formhash
						+ "&androidflag=1&deviceid=" + MyApplication.deviceid;
			} else {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}
			final JSONObject json = jp.makeHttpRequest(url, "GET", params);
			String result = null;
			if (json == null) {
				Net = false;
			} else {
				result = "";
				try {
					if (!uid.equals("")) {
						JSONObject jsonObject = json.getJSONObject("data");
						result = jsonObject.getString("result");
					} else {
						JSONObject jsonObject = json.getJSONObject("data");
						result = jsonObject.getString("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The server's result value is not checked here; only a request that got no reply
			// reaches setNetworkMethod.
			if (!Net) {
				CommonUtil.setNetworkMethod(context);
			}
		}
	}

	/**
	 * Collapses the given view, then removes the row at index when the collapse ends. The index is
	 * fixed at call time, so it must still be valid 500 ms later.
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

		collapse(v, al);
	}

	private void collapse(final View v, AnimationListener al) {
		// The measured height is captured once, before the animation starts, and every frame
		// shrinks from that value.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The height shrinks linearly: 200 px at interpolatedTime 0.25 becomes 200 - 50 =
				// 150. At exactly 1 the view is hidden instead of being set to height 0.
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

		// A null listener is allowed; the view then just collapses with no follow-up.
		if (al != null) {
			anim.setAnimationListener(al);
		}
		// 500毫秒播放完毕
		anim.setDuration(500);
		v.startAnimation(anim);
	}

	/**
	 * Holds a cell's three child views. It is stored as the convertView's tag, so recycled cells
	 * skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView my_likes2_item_image;
		/**
		 * Compared by identity with the grid's child views during an edit-mode tap, so the match
		 * succeeds only when this layout is the cell view the grid holds.
		 */
		private RelativeLayout my_likes2_item_layout;
		public ImageView my_likes2_item_delete;
	}
}
