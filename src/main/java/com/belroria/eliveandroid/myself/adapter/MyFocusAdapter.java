/*
 * Shows a list of FriendsEntity rows, each with an avatar, a nickname and a follow icon, and lets
 * the user follow or unfollow each person. With isFans set, the icon comes from whether FriendsDao
 * reports the user as followed. Otherwise it comes from the row's attend value, where 1 or 3 count
 * as followed. Tapping the avatar opens FriendActivity for that user. Tapping the icon checks the
 * network, offers a follow or unfollow sheet, and runs AttendProtocol. Its result arrives at a
 * per-row Handler that updates the icon, the attend value, FriendsDao and the list entry. user_id
 * marks the current user, whose own row hides the icon, and is sent as the follower in each
 * request.
 */
package com.belroria.eliveandroid.myself.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.AppManager;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.myself.activity.FriendActivity;
import com.belroria.eliveandroid.protocol.AttendProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.ActionSheetDialog;

import java.util.List;

@SuppressLint("InflateParams")
public class MyFocusAdapter extends BaseAdapter {
    /**
     * isFans is read both when a row is bound and when a follow result arrives, so it decides how
     * icons and attend values are interpreted.
     */
    private boolean isActivity = false, isFans;
    private List<FriendsEntity> mListFriends;
    private Context mContext;
    /**
     * Read at click time, not at bind time, so a later setUser_id also changes requests from rows
     * that are already shown.
     */
    private String user_id;
    private DisplayImageOptions headOptions;

    public MyFocusAdapter(Context context, List<FriendsEntity> listPraises) {
        mContext = context;
        mListFriends = listPraises;
        // The numeric userid is turned into a string with + "". Without a stored user the id is
        // "0".
        if (UserDao.getUser() != null) {
            user_id = UserDao.getUser().userid + "";
        } else {
            user_id = "0";
        }
        // Uses the square_vector drawable for loading, empty URI and failure, and stretches the
        // image to the view with EXACTLY_STRETCHED.
        headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.square_vector) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.square_vector)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.square_vector) // 设置图片加载/解码过程中错误时候显示的图片
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();// 构建完成

    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return mListFriends != null && mListFriends.size() > 0 ? mListFriends.size() : 0;
    }

    public void setUser_id(String uid) {
        user_id = uid;
    }

    public void setIsActivity(boolean isAct) {
        isActivity = isAct;
    }

    /**
     * Must be set before rows are bound, because getView and the result handler both branch on it.
     */
    public void setFans(boolean isFans) {
        this.isFans = isFans;
    }

    @Override
    public Object getItem(int position) {
        return mListFriends != null && mListFriends.size() > 0 ? mListFriends.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void reloadData(List<FriendsEntity> listPraises) {
        mListFriends = listPraises;
    }

    /**
     * Puts the entity back at the same index, using remove then add. The position must be within
     * the list.
     */
    public void reloadData(FriendsEntity mFriendsEntity, int position) {
        mListFriends.remove(position);
        mListFriends.add(position, mFriendsEntity);
    }

    /**
     * An incoming entry counts as a duplicate only when both its id and its userid match a held
     * row. Matches are removed from the caller's addList, and the rest are appended to the held
     * list, which is returned. For example, held (id 7, user 9) drops an incoming (7, 9) but keeps
     * (7, 8). No redraw is triggered here.
     */
    public List<FriendsEntity> addData(List<FriendsEntity> addList) {
        if (addList != null && addList.size() > 0) {
            for (int i = 0; i < mListFriends.size(); i++) {
                String id = mListFriends.get(i).getId();
                String userid = mListFriends.get(i).getUserid();
                for (int j = 0; j < addList.size(); j++) {
                    if (addList.get(j).getId().equals(id)&&addList.get(j).getUserid().equals(userid)) {
                        addList.remove(j);
                    }
                }
            }
            mListFriends.addAll(addList);
        }
        return mListFriends;
    }

    /**
     * img_type is bound to the R.id.img_focus view and serves as the follow or unfollow button.
     */
    class ViewHolder {
        ImageView img_vector, img_type;
        TextView tv_name, tv_time;
        RelativeLayout rl_fans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_focus, null);
            viewHolder.img_vector = (ImageView) convertView.findViewById(R.id.img_vector);
            viewHolder.img_type = (ImageView) convertView.findViewById(R.id.img_focus);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.rl_fans = (RelativeLayout) convertView.findViewById(R.id.rl_fans);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listeners and the Handler below can capture this row's
        // entity.
        final FriendsEntity mFriends = mListFriends.get(position);
        ImageLoader.getInstance().displayImage(mFriends.getHead(), viewHolder.img_vector,
                headOptions);// 显示头像
        // In fans mode, the local FriendsDao table alone decides whether the followed icon or the
        // add icon is shown.
        if (isFans) {// 是否为粉丝列表
            boolean isForcus = FriendsDao.isFocus(mFriends.getUserid());
            if (isForcus) {
                viewHolder.img_type.setImageResource(R.drawable.friends_forcus);
            } else {
                viewHolder.img_type.setImageResource(R.drawable.friends_add);
            }
        } else {
            // In the other mode, any row not yet in FriendsDao is stored there while binding. The
            // icon then follows attend: 1 and 3 show followed, and every other value shows add.
            if (!FriendsDao.isFocus(mFriends.getUserid())) {
                FriendsDao.addSquareFriends(mFriends.getSquareFriends());
            }
            if (mFriends.getAttend() == 1) {
                viewHolder.img_type.setImageResource(R.drawable.friends_forcus);
            } else if (mFriends.getAttend() == 3) {
                viewHolder.img_type.setImageResource(R.drawable.friends_forcus);
            } else {
                viewHolder.img_type.setImageResource(R.drawable.friends_add);
            }
        }
        // The own-row check compares strings. When no user is stored, user_id is "0" and matches
        // only a row whose userid is "0".
        if (user_id.equals(mFriends.getUserid())) {// 判断是否为本人
            viewHolder.img_type.setVisibility(View.GONE);
        } else {
            viewHolder.img_type.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_name.setText(mFriends.getNick());
        viewHolder.rl_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // A Handler is created on each bind, so each row's result goes to the handler captured by
        // that row's listeners. The no-argument Handler uses the Looper of the thread that runs
        // getView. Only AttendProtocol.SUCCESS is handled, and msg.obj must be an Integer attend
        // code.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case AttendProtocol.SUCCESS:// 关注
                        int attend = (int) msg.obj;
                        // In fans mode, attend 0 means the user stopped following. The row keeps
                        // attend 1, meaning still a fan, and is deleted from FriendsDao. Any other
                        // code sets attend 3, meaning mutual, and stores the row.
                        if (isFans) {
                            if (attend == 0) {// 取消关注
                                viewHolder.img_type.setImageResource(R.drawable.friends_add);
                                mFriends.setAttend(1);// 粉丝
                                FriendsDao.delete(mFriends.getUserid());
                            } else {// 关注
                                viewHolder.img_type
                                        .setImageResource(R.drawable.friends_forcus);
                                mFriends.setAttend(3);// 互相关注
                                FriendsDao.addSquareFriends(mFriends.getSquareFriends());
                            }
                        } else {
                            // Outside fans mode, codes 1 and 3 mark the row followed, store it and
                            // keep that code. Any other code sets attend to 0 and deletes the row
                            // from FriendsDao.
                            if (attend == 1) {
                                viewHolder.img_type
                                        .setImageResource(R.drawable.friends_forcus);
                                FriendsDao.addSquareFriends(mFriends.getSquareFriends());
                                mFriends.setAttend(1);
                            } else if (attend == 3) {// 互相关注
                                viewHolder.img_type
                                        .setImageResource(R.drawable.friends_forcus);
                                FriendsDao.addSquareFriends(mFriends.getSquareFriends());
                                mFriends.setAttend(3);// 互相关注
                            } else {// 取消关注
                                viewHolder.img_type
                                        .setImageResource(R.drawable.friends_add);
                                FriendsDao.delete(mFriends.getUserid());
                                mFriends.setAttend(0);// 未关注
                            }
                        }
                        // Writes the updated entity back at the position it was bound at. The icon
                        // was already changed directly, so no list refresh is requested.
                        reloadData(mFriends, position);
                        break;
                    default:
                        break;
                }
            }
        };
        viewHolder.img_vector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppManager is called with FriendActivity before a new FriendActivity starts,
                // with this row's userid passed under the "uid" extra.
                AppManager.getAppManager().findFinishActivity(FriendActivity.class);
                Intent intent = new Intent(mContext, FriendActivity.class);
                intent.putExtra("uid", mFriends.getUserid());
                mContext.startActivity(intent);
            }
        });
        // 进行关注
        viewHolder.img_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, only a toast is shown and no request is made.
                if (!CommonUtils.hasNetWork(mContext)) {
                    ToastUtils.showStringToast(mContext,
                            mContext.getString(R.string.square_list_no_network));
                } else {
                    // The choice between follow and unfollow comes from the local FriendsDao
                    // table, not from the row's attend value.
                    boolean isForcus = FriendsDao.isFocus(mFriends.getUserid());
                    if (!isForcus) {// 未关注
                        // Touching outside the sheet and cancelling are both turned off. The
                        // single sheet item sends the request.
                        new ActionSheetDialog(mContext)
                                .builder()
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .addSheetItem(
                                        mContext.getResources().getString(R.string.focus),
                                        ActionSheetDialog.SheetItemColor.Blue,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // AttendProtocol.ADD is sent with the current user
                                                // as follower and this row's user as target, and its
                                                // result is reported to this row's mHandler.
                                                new AttendProtocol(user_id, mFriends
                                                        .getUserid(), AttendProtocol.ADD,
                                                        mHandler).execute();
                                            }
                                        }).show();
                    } else {// 已关注
                        new ActionSheetDialog(mContext)
                                .builder()
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .addSheetItem(
                                        mContext.getResources().getString(
                                                R.string.focu_cancel),
                                        ActionSheetDialog.SheetItemColor.Blue,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // The same request is sent with
                                                // AttendProtocol.DELETE, and the result goes to the
                                                // same row Handler.
                                                new AttendProtocol(user_id, mFriends
                                                        .getUserid(), AttendProtocol.DELETE,
                                                        mHandler).execute();
                                            }
                                        }).show();
                    }
                }
            }
        });
        return convertView;
    }
}
