/*
 * Hosts the hot and follow tabs in one container through the child fragment manager, and opens the
 * live flow from a button. When the activity is created it shows a new hot tab and, if BannerDao
 * holds no banners yet, requests them and passes the result to whichever tab objects exist. A tab
 * click restyles the two labels, removes both tabs and puts a new instance of the chosen tab in
 * the container, so the tab is rebuilt and reloads its data each time it is picked.
 */
package com.belroria.eliveandroid.index.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.index.dao.BannerDao;
import com.belroria.eliveandroid.index.interfaces.BannerListener;
import com.belroria.eliveandroid.index.protocol.SquareBannerProtocol;
import com.belroria.eliveandroid.live.activity.AgreementActivity;
import com.belroria.eliveandroid.live.activity.LiveTitleActivity;
import com.belroria.eliveandroid.utils.MyLog;

public class IndexFragment extends Fragment implements View.OnClickListener{

    private FragmentManager fragmentManager;
    private TextView tv_hot,tv_follow;
    private HotFragment hotFragment;
    private FollowFragment followFragment;
    private String TAG=IndexFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_index,null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tabs are nested, so they go through the child fragment manager. replace drops a tab
        // that a restore of saved state brought back, so the hot tab is the only one shown.
        fragmentManager=getChildFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        hotFragment=new HotFragment();
        fragmentTransaction.replace(R.id.fl_index,hotFragment);
        fragmentTransaction.commit();
        if(BannerDao.getBannerList()==null){
            // The result goes to the tab fields as they are when it arrives; a tab whose field is
            // null at that moment does not receive it.
            new SquareBannerProtocol(""+Deeper.getInstance().mUser.getUserid(), new BannerListener() {
                @Override
                public void getBannerDataSuccess(Object obj) {
                    if(hotFragment!=null)
                    MyLog.d(TAG,"hotFragment="+hotFragment.isHidden()+";"+hotFragment.isVisible());
                    if(hotFragment!=null)
                        hotFragment.getBannerDataSuccess(obj);
                    if(followFragment!=null)
                        followFragment.getBannerDataSuccess(obj);
                }
            }).execute();
        }
    }

    private void initView(View view) {
        tv_hot= (TextView) view.findViewById(R.id.tv_hot);
        tv_follow= (TextView) view.findViewById(R.id.tv_follow);
        tv_hot.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        view.findViewById(R.id.tv_live).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun for every click; only the two tab cases commit it.
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        switch (v.getId()){
            // A user who has not accepted the agreement is sent to the agreement screen instead of
            // the live title screen.
            case R.id.tv_live:
                if(Deeper.getInstance().mUser.isAgreement())
                    startActivity(new Intent(getActivity(), LiveTitleActivity.class));
                else
                    startActivity(new Intent(getActivity(),AgreementActivity.class));
                break;
            case R.id.tv_hot:
                // The selected tab's label is set to size 20 and bold, and the other label to size
                // 18 and regular.
                tv_hot.setTextSize(20);
                tv_hot.setTypeface(Typeface.DEFAULT_BOLD);
                tv_follow.setTextSize(18);
                tv_follow.setTypeface(Typeface.DEFAULT);
                hideFragments(fragmentTransaction);
                if(hotFragment==null){
                    hotFragment=new HotFragment();
                }
                fragmentTransaction.replace(R.id.fl_index,hotFragment).commit();
                break;
            case R.id.tv_follow:
                tv_follow.setTextSize(20);
                tv_follow.setTypeface(Typeface.DEFAULT_BOLD);
                tv_hot.setTextSize(18);
                tv_hot.setTypeface(Typeface.DEFAULT);
                hideFragments(fragmentTransaction);
                if(followFragment==null){
                    followFragment=new FollowFragment();
                }
                fragmentTransaction.replace(R.id.fl_index,followFragment).commit();
                break;
        }
    }

    /**
     * Removes whichever tabs exist within the given transaction and clears their fields, so the
     * caller always creates a new instance; the caller must commit the transaction.
     */
    public void hideFragments(FragmentTransaction transaction){
        if(hotFragment!=null) {
            transaction.remove(hotFragment);
            hotFragment=null;
        }
        if(followFragment!=null) {
            transaction.remove(followFragment);
            followFragment=null;
        }
    }
}
