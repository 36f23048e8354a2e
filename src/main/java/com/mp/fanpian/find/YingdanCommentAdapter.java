/*
 * Binds a list of comment maps to rows showing avatar, author, time, message, like state and an
 * optional quoted reply, and turns row gestures into network actions. A tap on the like area
 * updates the row's map and views at once, then starts DoYingdanLike with a like or unlike op. A
 * tap on a row opens the reply screen for a result, and a long press by the comment's own author
 * opens a confirm dialog whose OK button starts DoDelete. Handlers share state through fields: the
 * long press stores the row position and ids that DoDelete reads. A successful delete drops the
 * row and returns the lowered comment count through the activity result, while the user id and
 * name are read once from the userinfo preferences when the adapter is built.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CircularImage;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class YingdanCommentAdapter extends BaseAdapter {

    private LayoutInflater mInflater;// 动态布局映射
    /**
     * Each row is read by key: authorid, author, dateline, message, isliked, liketimes, cid, ctid,
     * ruid, rusername and rmessage. getView calls toString on these keys, so every bound row needs
     * them present.
     */
    public List<Map<String, Object>> mList;
    private ImageLoader imageLoader;
    private CommonUtil commonUtil;
    private JSONParser jp;
    private Context context;
    /**
     * cid, ctid, delcomment and clickPosition are set in click handlers. DoYingdanLike receives
     * cid as an argument, and DoDelete keeps the row chosen when it was created.
     */
    private String cid = "";// 回复的主ID
    private String ctid = "";// 回复的楼层ID
    private String delcomment = "";// 删除回复
    private String uid = "";// 用户的Id
    private String username = "";// 用户的名称
    private int clickPosition = 0;// 点击的位置
    /**
     * Sent with delete and like requests and passed on to the reply screen.
     */
    public String formhash = "";// 防篡改
    /**
     * Holds the tapped row's like count as text; it is rewritten on every like tap before use.
     */
    public String liketimes = "";// 喜欢次数
    /**
     * Comment count as text; an empty value means it is not updated or reported after a delete.
     */
    public String cCount = "";

    /**
     * When pList has rows, that same list object is kept, so removals and map edits made here are
     * visible to the caller; a null or empty pList gets a fresh list instead.
     */
    public YingdanCommentAdapter(Context context, List<Map<String, Object>> pList, String formhash, String cCount) {
        this.mInflater = LayoutInflater.from(context);
        commonUtil = new CommonUtil(context);
        jp = new JSONParser(context);
        this.cCount = cCount;
        this.formhash = formhash;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // An empty uid marks a guest, and the handlers below send guests to Login. The value is
        // read only here, so a later login is not seen by this instance.
        uid = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "");
        username = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", "");
        if (pList != null && pList.size() > 0) {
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
        // The position doubles as the id, so ids shift when a row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Builds the holder only for a new view; recycled views carry their holder in the tag,
        // which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.yingdan_comment_item, null);
            holder.yingdan_comment_item_userphoto = (CircularImage) convertView.findViewById(R.id.yingdan_comment_item_userphoto);
            holder.yingdan_comment_item_username = (TextView) convertView.findViewById(R.id.yingdan_comment_item_username);
            holder.yingdan_comment_item_usertime = (TextView) convertView.findViewById(R.id.yingdan_comment_item_usertime);
            holder.yingdan_comment_item_message = (TextView) convertView.findViewById(R.id.yingdan_comment_item_message);
            holder.yingdan_comment_item_liked_image = (ImageView) convertView.findViewById(R.id.yingdan_comment_item_liked_image);
            holder.yingdan_comment_item_liked_layout = (LinearLayout) convertView.findViewById(R.id.yingdan_comment_item_liked_layout);
            holder.yingdan_comment_item_liked_text = (TextView) convertView.findViewById(R.id.yingdan_comment_item_liked_text);
            holder.yingdan_comment_item_other_layout = (LinearLayout) convertView.findViewById(R.id.yingdan_comment_item_other_layout);
            holder.yingdan_comment_item_other_message = (TextView) convertView.findViewById(R.id.yingdan_comment_item_other_message);
            holder.yingdan_comment_item_center_view = convertView.findViewById(R.id.yingdan_comment_item_center_view);
            holder.yingdan_comment_item_bottom_view = convertView.findViewById(R.id.yingdan_comment_item_bottom_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 头像线
        if (position == (mList.size() - 1)) {
            holder.yingdan_comment_item_center_view.setVisibility(View.GONE);
            holder.yingdan_comment_item_bottom_view.setVisibility(View.VISIBLE);
        } else {
            holder.yingdan_comment_item_center_view.setVisibility(View.VISIBLE);
            holder.yingdan_comment_item_bottom_view.setVisibility(View.GONE);
        }
        // 用户头像
        holder.yingdan_comment_item_userphoto.setImageResource(R.drawable.noavatar_small);// 默认显示
        imageLoader.loadImage(commonUtil.getImageUrl(mList.get(position).get("authorid").toString(), "middle"), holder.yingdan_comment_item_userphoto, true);
        // 用户名称
        holder.yingdan_comment_item_username.setText(mList.get(position).get("author").toString());
        // 用户时间
        holder.yingdan_comment_item_usertime.setText(Html.fromHtml(mList.get(position).get("dateline").toString()));
        // 用户内容
        holder.yingdan_comment_item_message.setText(Html.fromHtml(mList.get(position).get("message").toString()));
        holder.yingdan_comment_item_userphoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FindOther.class);
                intent.putExtra("uid", mList.get(position).get("authorid").toString());
                intent.putExtra("username", mList.get(position).get("author").toString());
                context.startActivity(intent);
            }
        });
        // 点赞
        if (mList.get(position).get("isliked").toString().equals("1")) {
            holder.yingdan_comment_item_liked_image.setImageResource(R.drawable.comment_liked);
            holder.yingdan_comment_item_liked_image.setTag("1");
        } else {
            holder.yingdan_comment_item_liked_image.setImageResource(R.drawable.comment_like);
            holder.yingdan_comment_item_liked_image.setTag("0");
        }
        // 点赞次数
        if (mList.get(position).get("liketimes").toString().equals("0")) {
            holder.yingdan_comment_item_liked_text.setText("0");
            holder.yingdan_comment_item_liked_text.setVisibility(View.GONE);
        } else {
            holder.yingdan_comment_item_liked_text.setText(mList.get(position).get("liketimes").toString());
            holder.yingdan_comment_item_liked_text.setVisibility(View.VISIBLE);
        }

        // A final copy lets the listener reach this row's views; position is also captured, and
        // rebinding a recycled view sets a new listener with the new position.
        final ViewHolder itemHolder = holder;
        holder.yingdan_comment_item_liked_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 游客无法对人点赞
                if (uid.equals("")) {
                    Intent intent = new Intent(context, Login.class);
                    context.startActivity(intent);
                } else {
                    // With no network it opens the platform network settings helper and leaves the
                    // row unchanged.
                    if (!commonUtil.isNetworkAvailable()) {
                        CommonUtil.setNetworkMethod(context);
                        return;
                    }
                    // The cid is passed to DoYingdanLike when the request is started.
                    cid = mList.get(position).get("cid").toString();// 获取主ID
                    liketimes = mList.get(position).get("liketimes").toString();// 赞的次数
                    // Tag "0" means the row is not liked yet, so this branch likes it.
                    if (itemHolder.yingdan_comment_item_liked_image.getTag().toString().equals("0")) {
                        itemHolder.yingdan_comment_item_liked_image.setTag("1");// 修改标记
                        itemHolder.yingdan_comment_item_liked_image.setImageResource(R.drawable.comment_liked);// 修改图片

                        // The count is changed only when it is all digits; e.g. "3" becomes "4".
                        // Any other text is written back unchanged.
                        if (liketimes.matches("[0-9]+")) {
                            liketimes = (Integer.parseInt(mList.get(position).get("liketimes").toString()) + 1) + "";
                            if ("0".equals(liketimes)) {
                                itemHolder.yingdan_comment_item_liked_text.setText("0");
                                itemHolder.yingdan_comment_item_liked_text.setVisibility(View.GONE);
                            } else {
                                itemHolder.yingdan_comment_item_liked_text.setText(liketimes);
                                itemHolder.yingdan_comment_item_liked_text.setVisibility(View.VISIBLE);
                            }
                        }

                        // The map is updated at once so a later rebind shows the new state.
                        mList.get(position).put("liketimes", liketimes);
                        mList.get(position).put("isliked", "1");
                        if (commonUtil.isNetworkAvailable()) {
                            // "0" selects the like URL in DoYingdanLike and cid names the comment.
                            new DoYingdanLike().execute("0", cid);
                        }

                    } else {
                        // Unlike path: the tag and icon go back to the not-liked state.
                        itemHolder.yingdan_comment_item_liked_image.setTag("0");// 修改标记
                        itemHolder.yingdan_comment_item_liked_image.setImageResource(R.drawable.comment_like);// 修改图片

                        if (liketimes.matches("[0-9]+")) {
                            // E.g. "1" becomes "0", and the zero count is hidden by the branch
                            // below.
                            liketimes = (Integer.parseInt(mList.get(position).get("liketimes").toString()) - 1) + "";
                            if ("0".equals(liketimes)) {
                                itemHolder.yingdan_comment_item_liked_text.setText("0");
                                itemHolder.yingdan_comment_item_liked_text.setVisibility(View.GONE);
                            } else {
                                itemHolder.yingdan_comment_item_liked_text.setText(liketimes);
                                itemHolder.yingdan_comment_item_liked_text.setVisibility(View.VISIBLE);
                            }
                        }

                        mList.get(position).put("liketimes", liketimes);
                        mList.get(position).put("isliked", "0");
                        // Rebinds the visible rows from the maps just updated.
                        notifyDataSetChanged();
                        if (commonUtil.isNetworkAvailable()) {
                            // "1" selects the unlike URL in DoYingdanLike.
                            new DoYingdanLike().execute("1", cid);
                        }

                    }
                    // 点赞次数
                    if (liketimes.equals("0")) {
                        itemHolder.yingdan_comment_item_liked_text.setText("0");
                        itemHolder.yingdan_comment_item_liked_text.setVisibility(View.GONE);
                    } else {
                        itemHolder.yingdan_comment_item_liked_text.setText(mList.get(position).get("liketimes").toString());
                        itemHolder.yingdan_comment_item_liked_text.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // 显示回复的内容
        if (mList.get(position).get("ruid").equals("0") || mList.get(position).get("ruid").equals("")) {
            holder.yingdan_comment_item_other_layout.setVisibility(View.GONE);
        } else {
            holder.yingdan_comment_item_other_layout.setVisibility(View.VISIBLE);
            // The literal text "null" in rmessage marks a deleted original, shown as a red notice.
            if (mList.get(position).get("rmessage").toString().equals("null")) {
                holder.yingdan_comment_item_other_message.setText(Html.fromHtml("<font color='#b92a25'>" + "原内容已被作者删除" + "</font>"));
            } else {
                // The name and message are joined with a comma so getClickableSpan can find where
                // the name ends and make it clickable.
                holder.yingdan_comment_item_other_message.setText(getClickableSpan(
                        (mList.get(position).get("rusername").toString() + "," + mList.get(position).get("rmessage").toString()),
                        mList.get(position).get("ruid").toString(), mList.get(position).get("rusername").toString()));
                // LinkMovementMethod is what lets the ClickableSpan inside the text receive taps.
                holder.yingdan_comment_item_other_message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // 回复评论
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 游客无法评论
                if (uid.equals("")) {
                    Intent intent = new Intent(context, Login.class);
                    context.startActivity(intent);
                } else {
                    // The row's author becomes the reply target (ruid, rusername, rmessage), and
                    // the signed-in user's uid and name go along with cid, ctid and formhash.
                    Intent intent = new Intent(context, YingdanCommentReturn.class);
                    intent.putExtra("cid", mList.get(position).get("cid").toString());
                    intent.putExtra("ctid", mList.get(position).get("ctid").toString());
                    intent.putExtra("formhash", formhash);
                    intent.putExtra("ruid", mList.get(position).get("authorid").toString());
                    intent.putExtra("rusername", mList.get(position).get("author").toString());
                    intent.putExtra("rmessage", mList.get(position).get("message").toString());
                    intent.putExtra("uid", uid);
                    intent.putExtra("username", username);
                    // 请求码566 代表回复评论
                    ((Activity) context).startActivityForResult(intent, 566);
                }
            }
        });
        // 长按删除评论
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The position and ids are recorded even when the user is not the author. DoDelete
                // keeps the row that clickPosition holds when it is created.
                clickPosition = position;
                ctid = mList.get(position).get("ctid").toString();// 获取楼层号
                delcomment = mList.get(position).get("cid").toString();// 获取主ID
                // Only the comment's own author gets the delete dialog.
                if (uid.equals(mList.get(position).get("authorid").toString())) {
                    showDeleteDialog();
                }
                // The long press is consumed only when the dialog opens; otherwise releasing the
                // touch can also run the click listener above.
                return uid.equals(mList.get(position).get("authorid").toString());
            }
        });

        return convertView;
    }

    /**
     * 确定是否删除评论
     */
    private void showDeleteDialog() {
        // Reuses the exit layout and overwrites its title, message and button texts for the delete
        // prompt.
        final View inputDialog = LayoutInflater.from(context).inflate(R.layout.exit, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        // The view is attached with zero spacing after create and before show; the buttons are
        // then found from inputDialog itself.
        dialog.setView(inputDialog, 0, 0, 0, 0);
        dialog.show();
        TextView exit_title = (TextView) inputDialog.findViewById(R.id.exit_title);
        TextView exit_message = (TextView) inputDialog.findViewById(R.id.exit_message);
        TextView my_list_detail_detele_cancel = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
        TextView my_list_detail_detele_ok = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_ok);

        exit_title.setText("提示");
        exit_message.setText("是否删除此条评论？");
        my_list_detail_detele_cancel.setText("取消");
        my_list_detail_detele_ok.setText("删除");
        my_list_detail_detele_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes whether or not a request is sent. The count is changed only
                // after the server confirms the deletion.
                if (commonUtil.isNetworkAvailable()) {
                    new DoDelete().execute();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除评论
     */
    class DoDelete extends AsyncTask<String, String, String> {
        /**
         * Set false only when the request returns no JSON, which onPostExecute reports as a
         * network error.
         */
        boolean Net = true;
        /**
         * Captured when the task is constructed in the OK handler, so the row removed later is the
         * one clickPosition held at that moment.
         */
        private final Map<String, Object> item = mList.get(clickPosition);

        @Override
        protected String doInBackground(String... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // ctid and delcomment are read from the fields when this runs, taking the values
            // stored by the latest long press.
            params.add(new BasicNameValuePair("formhash", formhash));
            params.add(new BasicNameValuePair("ctid", ctid));
            params.add(new BasicNameValuePair("delcomment", delcomment));
            String url = CommonUtil.SERVER_IP + "forum.php?mod=collection&action=comment&op=del&androidflag=1";
            JSONObject json = jp.makeHttpRequest(url, "POST", params);
            if (json == null) {
                Net = false;
                return null;
            }
            String result = "";

            try {
                // A JSON error leaves result as "", which is not "1", so nothing is removed.
                result = json.getJSONObject("data").getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (Net) {
                // Only a result of "1" counts as a successful delete; any other value leaves the
                // list as it is with no message.
                if (result.equals("1")) {
                    Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
                    // This removes the row recorded when the task was created, not by cid.
                    mList.remove(item);
                    notifyDataSetChanged();
                    // 修改评论数量
                    if (!cCount.equals("")) {
                        // E.g. "12" becomes "11", and the new count is returned to the calling
                        // activity with result code 565.
                        cCount = (Integer.parseInt(cCount) - 1) + "";
                        Intent intent = new Intent();
                        intent.putExtra("cCount", cCount);
                        ((Activity) context).setResult(565, intent);
                    }
                }
            } else {
                Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 点赞或取消点赞
     */
    class DoYingdanLike extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            List<NameValuePair> params1 = new ArrayList<NameValuePair>();

            String url;
            // params[0] picks the op, "1" for unlike and anything else for like; params[1] is the
            // cid placed in the query string along with formhash.
            if (params[0].equals("1")) {
                // 取消点赞
                url = CommonUtil.SERVER_IP + "forum.php?mod=collectioncmtlikecp&op=unlike&cid=" + params[1] + "&formhash=" + formhash + "&androidflag=1";
            } else {
                url = CommonUtil.SERVER_IP + "forum.php?mod=collectioncmtlikecp&op=like&cid=" + params[1] + "&formhash=" + formhash + "&androidflag=1";
            }
            // 请求URL
            jp.makeHttpRequest(url, "GET", params1);
            // The response is ignored and there is no onPostExecute, so the local change made in
            // the click handler stays whatever the server answers.
            return null;
        }
    }

    /**
     * Holds one row's views so getView can rebind a recycled view without looking them up again.
     */
    public final class ViewHolder {
        public CircularImage yingdan_comment_item_userphoto;// 用户头像
        public TextView yingdan_comment_item_username;// 用户名称
        public TextView yingdan_comment_item_usertime;// 评论时间
        public TextView yingdan_comment_item_message;// 相应的评论

        public ImageView yingdan_comment_item_liked_image;// 赞的图片
        public LinearLayout yingdan_comment_item_liked_layout;// 赞的布局
        public TextView yingdan_comment_item_liked_text;// 赞的数量
        public LinearLayout yingdan_comment_item_other_layout;
        public TextView yingdan_comment_item_other_message;

        public View yingdan_comment_item_center_view;
        public View yingdan_comment_item_bottom_view;
    }

    /**
     * Forwards a span tap to the given listener and draws the span in the yingdancomment_name
     * color without an underline.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.yingdancomment_name));
            ds.setUnderlineText(false);
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            // A null listener makes the tap do nothing.
            if (mListener != null)
                mListener.onClick(v);
        }
    }

    /**
     * 将逗号前的用户名添加可点击响应事件，逗号替换为空格
     */
    private SpannableString getClickableSpan(String sourceString, final String uid, final String username) {
        // Tapping the name opens FindOther for the replied-to user passed in, not for the row's
        // author.
        View.OnClickListener l = new View.OnClickListener() {
            /**
             * 重写点击事件
             */
            @Override
            public void onClick(View v) {
                // 处理点击事件
                Intent intent = new Intent(context, FindOther.class);
                intent.putExtra("uid", uid);
                intent.putExtra("username", username);
                context.startActivity(intent);

            }
        };

        // The span runs from the start to the first comma. E.g. "abc,hi" gives end 3 and becomes
        // "abc hi", so "abc" is clickable; a name that itself holds a comma ends the span at that
        // comma.
        int start = 0;
        int end = sourceString.indexOf(",");
        // 把逗号替换为空格
        sourceString = sourceString.replaceFirst(",", " ");
        SpannableString spanableInfo = new SpannableString(sourceString);
        // 把点击事件加入需要点的地方
        spanableInfo.setSpan(new Clickable(l), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }
}
