/*
 * Binds a list of comment maps to list rows, showing the avatar, author, time, HTML message and,
 * when present, the comment being replied to, with the replied-to user's name made clickable.
 * Tapping a row opens the reply screen, or the login screen if no uid is stored. A long press by
 * the comment's own author opens a confirm dialog. Confirming it starts a background POST that
 * deletes the comment and, on success, removes that row's map from mList. The long-press fields
 * carry the target from the listener to the dialog and then into the task, which copies them when
 * it is created.
 */
package com.mp.fanpian.detail;

import android.app.Activity;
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
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.Login;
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

/**
 * Every row map is read by key; getView calls toString on authorphoto, author, dateline, message,
 * rusername, rmessage, tid, pid, id and authorid, so a row missing any of these throws when drawn
 * or tapped.
 */
public class DetailComment2Adapter extends BaseAdapter {

    /**
     * These hold the target of the most recent long press. DoDeleteComment copies them when it
     * is created, so a later long press on another row does not change what gets deleted.
     */
    private String formhash = "", deletetid = "", deletepid = "", deleteid = "";
    private LayoutInflater mInflater;
    /**
     * When the caller passes a non-empty list, this is that same list, so removals here also
     * change the caller's list.
     */
    public List<Map<String, Object>> mList; // 用于存放数据
    /**
     * uid and username are read once, in the constructor, and are only passed on to the reply
     * screen; the row click re-reads uid itself to decide about login.
     */
    private String uid = "", username = "", liketimes = "", pid = "";
    private ImageLoader imageLoader;
    private Context context;
    private CommonUtil commonUtil;
    private JSONParser jp;
    /**
     * Index into mList of the most recently long-pressed row; DoDeleteComment reads it when it is
     * constructed.
     */
    private int deleteposition = 0,commentposition = -1;

    // 设置数据的方法
    public DetailComment2Adapter(Context context, List<Map<String, Object>> list,
            String formhash) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.formhash = formhash;
        this.commonUtil = new CommonUtil(context);
        this.jp = new JSONParser(context);
        imageLoader = ImageLoader.getInstance();
        uid = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
                .getString("uid", "");
        username = context
                .getSharedPreferences("userinfo", Context.MODE_PRIVATE)
                .getString("username", "");
        // A null or empty list is replaced by a new list owned by the adapter, so rows the caller
        // adds later to its own empty list are not seen here.
        if (list != null && list.size() > 0) {
            mList = list;
        } else {

            mList = new ArrayList<Map<String, Object>>();
        }
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through the ViewHolder tag, so every view whose state depends on the row
     * (divider visibility, avatar, reply section) is set on each call rather than only when the
     * view is inflated.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.detail_comment2_item, null);
            holder.detail_comment2_item_photo = (ImageView) convertView.findViewById(R.id.detail_comment2_item_photo);
            holder.detail_comment2_item_author = (TextView) convertView.findViewById(R.id.detail_comment2_item_author);
            holder.detail_comment2_item_time = (TextView) convertView.findViewById(R.id.detail_comment2_item_time);
            holder.detail_comment2_item_message = (TextView) convertView.findViewById(R.id.detail_comment2_item_message);
            holder.detail_comment2_item_return_layout = (LinearLayout) convertView.findViewById(R.id.detail_comment2_item_return_layout);
            holder.detail_comment2_item_more_return = (TextView) convertView.findViewById(R.id.detail_comment2_item_more_return);
            holder.detail_comment2_item_other_layout = (LinearLayout) convertView.findViewById(R.id.detail_comment2_item_other_layout);
            holder.detail_comment2_item_other_message = (TextView) convertView.findViewById(R.id.detail_comment2_item_other_message);
            holder.detail_comment2_item_liked_layout = (LinearLayout) convertView.findViewById(R.id.detail_comment2_item_liked_layout);
            holder.detail_comment2_item_liked_image = (ImageView) convertView.findViewById(R.id.detail_comment2_item_liked_image);
            holder.detail_comment2_item_liked_text = (TextView) convertView.findViewById(R.id.detail_comment2_item_liked_text);
            holder.detail_comment2_item_center_view = convertView.findViewById(R.id.detail_comment2_item_center_view);
            holder.detail_comment2_item_bottom_view = convertView.findViewById(R.id.detail_comment2_item_bottom_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the last row shows the bottom view in place of the center view; for a list of 5,
        // position 4 gets the bottom view and positions 0 to 3 get the center one.
        if (position == mList.size() - 1) {
            holder.detail_comment2_item_center_view.setVisibility(View.GONE);
            holder.detail_comment2_item_bottom_view.setVisibility(View.VISIBLE);
        } else {
            holder.detail_comment2_item_center_view.setVisibility(View.VISIBLE);
            holder.detail_comment2_item_bottom_view.setVisibility(View.GONE);
        }

        // The placeholder is set before the async load so a recycled view does not keep showing
        // the previous row's avatar while the new one loads.
        holder.detail_comment2_item_photo.setImageResource(R.drawable.noavatar_small);
        imageLoader.loadImage(mList.get(position).get("authorphoto").toString(), holder.detail_comment2_item_photo, true);
        holder.detail_comment2_item_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent lvintent = new Intent(context,FindOther.class);
                lvintent.putExtra("uid", mList.get(position).get("authorid").toString());
                lvintent.putExtra("username", mList.get(position).get("author").toString());
                context.startActivity(lvintent);
            }
        });

        holder.detail_comment2_item_author.setText(mList.get(position).get(
                "author").toString());

        holder.detail_comment2_item_time.setText(Html.fromHtml(mList.get(
                position).get("dateline").toString()));

        holder.detail_comment2_item_message.setText(Html.fromHtml(mList.get(
                position).get("message").toString()));

        // The reply section is shown only when ruid is neither "0" nor empty; any other value,
        // including a uid with no text, makes it visible.
        if (!mList.get(position).get("ruid").equals("0")
                && !mList.get(position).get("ruid").equals("")) {
            holder.detail_comment2_item_other_layout.setVisibility(View.VISIBLE);
            // The literal text "null" in rmessage marks a replied-to comment that no longer
            // exists, and a fixed red notice is shown in its place.
            if (mList.get(position).get("rmessage").toString().equals("null")) {
                holder.detail_comment2_item_other_message.setText(Html
                        .fromHtml("<font color='#b92a25'>原内容已被作者删除</font>"));
            } else {
                holder.detail_comment2_item_other_message
                        .setText(getClickableSpan(
                                mList.get(position).get("rusername").toString()
                                        + "," + mList.get(position).get("rmessage").toString(),
                                mList.get(position).get("ruid").toString(),
                                mList.get(position).get("rusername").toString()));
                // LinkMovementMethod is needed for the ClickableSpan on the user name to receive
                // taps.
                holder.detail_comment2_item_other_message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            holder.detail_comment2_item_other_layout.setVisibility(View.GONE);
        }

        // uid is read again on each tap, so a login made after the adapter was built is seen. The
        // reply screen is started for a result with request code 182, which requires context to be
        // an Activity, or the cast fails.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String now_uid = context
                        .getSharedPreferences("userinfo", Context.MODE_PRIVATE)
                        .getString("uid", "");
                if (now_uid.equals("")) {
                    Intent lvintent = new Intent(context, Login.class);
                    context.startActivity(lvintent);
                } else {
                    Intent lvintent = new Intent(context,
                            DetailComment2Return.class);
                    lvintent.putExtra("tid", mList.get(position).get("tid")
                            .toString());
                    lvintent.putExtra("rpid", mList.get(position).get("pid")
                            .toString());
                    lvintent.putExtra("ruid", mList.get(position)
                            .get("authorid").toString());
                    lvintent.putExtra("rusername", mList.get(position)
                            .get("author").toString());
                    lvintent.putExtra("rmessage", mList.get(position)
                            .get("message").toString());
                    lvintent.putExtra("rcid", mList.get(position).get("id")
                            .toString());
                    lvintent.putExtra("uid", uid);
                    lvintent.putExtra("username", username);
                    ((Activity) context).startActivityForResult(lvintent, 182);
                }
            }
        });

        // The delete-target fields are overwritten on every long press, even by a non-author. Only
        // when the stored uid equals the row's authorid is the dialog shown and the press
        // consumed; otherwise false is returned and the press is left unhandled.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteid = mList.get(position).get("id").toString();
                deletetid = mList.get(position).get("tid").toString();
                deletepid = mList.get(position).get("pid").toString();
                deleteposition = position;
                String now_uid = context
                        .getSharedPreferences("userinfo", Context.MODE_PRIVATE)
                        .getString("uid", "");
                if (now_uid.equals(mList.get(position).get("authorid")
                        .toString())) {
                    showDeleteCommentDialog();
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Builds the confirm dialog from the shared exit layout and sets its title, message and button
     * labels here.
     */
    private void showDeleteCommentDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inputDialog = inflater.inflate(R.layout.exit, null);
        android.app.AlertDialog.Builder customBuilder = new android.app.AlertDialog.Builder(
                context);
        final android.app.AlertDialog dialog = customBuilder.create();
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

        exit_title.setText("提示");
        exit_message.setText("是否删除此条评论？");
        my_list_detail_detele_cancel.setText("取消");
        my_list_detail_detele_ok.setText("删除");

        my_list_detail_detele_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Deletion is started only when the network check passes; the dialog is dismissed either
        // way, so with no network the tap has no visible effect.
        my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (commonUtil.isNetworkAvailable()) {
                    new DoDeleteComment().execute();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Its fields are set when it is created, on the main thread from the dialog's OK handler, so
     * they reflect the long press that opened this dialog.
     */
    class DoDeleteComment extends AsyncTask<String, String, String> {

        /**
         * Becomes false only when the request returned no JSON; a response that cannot be parsed
         * still counts as reached.
         */
        boolean Net = true;
        // Copied when the task is created, so a later long press does not change the target.
        private final String delTid = deletetid, delPid = deletepid, delId = deleteid;
        /**
         * Holds the row's map itself rather than an index; List.remove(Object) later removes the
         * first element equal to it.
         */
        private final Map<String, Object> delItem = mList.get(deleteposition);

        /**
         * Sends formhash and the three copied ids as POST fields, with the same ids repeated in
         * the URL query. The result is null when there was no response, "" when data.success is
         * missing, and otherwise the server's success value.
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("formhash", formhash));
            params.add(new BasicNameValuePair("tid", delTid));
            params.add(new BasicNameValuePair("pid", delPid));
            params.add(new BasicNameValuePair("postcommentdeletesubmit", "1"));
            params.add(new BasicNameValuePair("commentid", delId));
            String url = CommonUtil.SERVER_IP + "forum.php?mod=misc&action=commentdelete&tid=" + delTid
                    + "&pid=" + delPid + "&commentid=" + delId + "&androidflag=1";
            JSONObject json = jp.makeHttpRequest(url, "POST", params);
            String result = null;
            if (json == null) {
                Net = false;
            } else {
                result = "";
                try {
                    result = json.getJSONObject("data").getString("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A parse failure gives "", which takes the failure branch; only the exact value "1"
            // counts as deleted.
            if (Net == true) {
                if (result.equals("1")) {
                    Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
                    // This removes the row item saved when the task was created, so later
                    // changes to positions do not matter.
                    mList.remove(delItem);
                    // The ListView is redrawn from the shortened mList, so positions shift down by
                    // one after the removed row.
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
     * Caches the row's child views in the row's tag so findViewById runs only once per inflated
     * row; several fields are looked up but not bound in getView.
     */
    public final class ViewHolder {
        ImageView detail_comment2_item_photo;
        TextView detail_comment2_item_author;
        TextView detail_comment2_item_time;
        TextView detail_comment2_item_message;
        LinearLayout detail_comment2_item_other_layout;
        TextView detail_comment2_item_other_message;
        LinearLayout detail_comment2_item_return_layout;
        TextView detail_comment2_item_more_return;
        LinearLayout detail_comment2_item_liked_layout;
        ImageView detail_comment2_item_liked_image;
        TextView detail_comment2_item_liked_text;
        View detail_comment2_item_center_view;
        View detail_comment2_item_bottom_view;
    }

    // 生成用户名部分可点击(ClickableSpan)的字符串
    private SpannableString getClickableSpan(String info, final String uid,
            final String name) {

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent printIntent = new Intent(context, FindOther.class);
                printIntent.putExtra("uid", uid);
                printIntent.putExtra("username", name);
                context.startActivity(printIntent);
            }
        };

        // The span covers only the text before the first comma, and every comma is then turned
        // into a space. For "Tom,hi" end is 3, the text becomes "Tom hi" and "Tom" is the
        // clickable range. With no comma, end is -1 and setSpan throws.
        int start = 0;
        int end = info.indexOf(",");
        info = info.replace(",", " ");
        SpannableString spanableInfo = new SpannableString(info);
        spanableInfo.setSpan(new Clickable(listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Forwards taps on the span to the given listener and styles the span's text.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(v);
            }
        }

        /**
         * 重写父类updateDrawState方法，设置字体颜色
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // The color is looked up from resources on each draw; underline is turned off.
            ds.setColor(context.getResources().getColor(R.color.yingdancomment_name));
            ds.setUnderlineText(false); // 去掉下划线
        }
    }
}
