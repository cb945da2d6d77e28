/*
 * Shows pending friend entries as rows with an avatar, a nickname and a note, and sends friend
 * actions to the server. Tapping a row's accept button posts the entry's id to the accept
 * endpoint. Long-pressing the row opens a one-item menu whose delete choice posts the same id to
 * the delete endpoint. Both requests run through AsyncObjectLoader, and on a reply with code 200
 * the hosting activity is finished and FriendsActivity is started again, which reopens the friends
 * screen.
 */
package com.valsaria.huayoutong.me.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.SponInfo;
import com.valsaria.huayoutong.diary.FriendsActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SlideAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SponInfo> list;
    private Activity activity;

    /**
     * Both endpoints are fixed when the adapter is built, from the host held in Const.
     */
    private String acceptUrl = Const.REQUEST_HOST + "mobile/my/recive_invite";//接受请求
    private String deleteUrl = Const.REQUEST_HOST + "mobile/my/cancel_friend";//删除好友请求

    /**
     * The activity serves as inflater source, dialog context and the screen that is finished after
     * a successful request; the list is kept by reference and read at each position.
     */
    public SlideAdapter(Activity activity, List<SponInfo> list) {
        this.activity = activity;
        this.list = list;
        mInflater = LayoutInflater.from(activity);

    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rows are inflated once and then reused through the holder. The listeners are set again on
     * every call, so each handler captures the position the row is showing now, not one from an
     * earlier use of the view.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        //convertView为null的时候初始化convertView。
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //加载图片
        ImageLoader.getInstance().displayImage(Const.imgFileUrl + list.get(position).getSponPhoto(), holder.icon);
        // Text is set on each call so a reused row does not keep the previous entry's name or
        // note.
        holder.title.setText(list.get(position).getSponNickName());
        holder.msg.setText(list.get(position).getSponNote());

        //同意按钮
        holder.bt_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("id==" + list.get(position).getId());
                acceptAddRequest(list.get(position).getId());
            }
        });
        // The menu has a single entry, so which is 0 only when delete is chosen.
        holder.rl_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] features = {"删除"};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(features,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0://删除
                                        deleteFriend(list.get(position).getId());
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                builder.create().show();
                // Returning false leaves the long press unconsumed, so the row's ordinary click
                // handling still runs when the finger lifts.
                return false;
            }
        });
        return convertView;
    }

    /**
     * 接受添加好友请求
     * @param relationId
     */
    private void acceptAddRequest(String relationId) {
        // This catch covers only building and starting the request; failures while reading the
        // reply are caught inside the callback.
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("relationId", relationId));

            new AsyncObjectLoader().loadObject(acceptUrl, nameValuePairs, activity, new AsyncObjectHandler() {
                @Override
                public void loadFinshHandler(JSONObject myjson, boolean iserror) {
                    // A null reply is shown as a failure toast; a reply whose code is not 200
                    // shows nothing.
                    if (myjson != null) {
                        try {
                            System.out.println("返回接受请求json数据==" + myjson.toString());
                            int code = myjson.getInt("code");
                            String msg = myjson.getString("message");
                            if (code == 200) {
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                activity.finish();
                                Intent intent = new Intent(activity, FriendsActivity.class);
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(activity, "请求数据失败!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除好友请求
     * @param id
     */
    private void deleteFriend(String id) {
        // Sent under the key id, while accepting sends the same SponInfo id as relationId.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", id));

        new AsyncObjectLoader().loadObject(deleteUrl, nameValuePairs, activity, new AsyncObjectHandler() {
            @Override
            public void loadFinshHandler(JSONObject myjson, boolean iserror) {
                if (myjson != null) {
                    try {
                        System.out.println("返回删除json数据==" + myjson.toString());
                        int code = myjson.getInt("code");
                        String msg = myjson.getString("message");
                        // Unlike accepting, success here shows no toast; the server message
                        // appears only for codes other than 200.
                        if (code == 200) {
                            activity.finish();
                            Intent intent = new Intent(activity, FriendsActivity.class);
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, "删除好友请求失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Looks up the row's child views once per inflated row, so getView can reuse them through the
     * view's tag.
     */
    class ViewHolder {
        public RelativeLayout rl_item;//行布局
        public TextView title, msg, time;
        public ImageView icon;
        public Button bt_accept;

        ViewHolder(View view) {
            rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.tv_list_title);
            msg = (TextView) view.findViewById(R.id.msg);
            time = (TextView) view.findViewById(R.id.time);
            bt_accept = (Button) view.findViewById(R.id.bt_accept);
        }
    }
}
