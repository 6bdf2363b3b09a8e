/*
 * Binds NeedInfoModel entries to need_list_item rows: avatar, name, time, title, content, view
 * count, phone number and a grid of up to three attached images. How the phone number appears
 * depends on the signed-in user's type from UserInfoModel: type "2" sees the full number, and any
 * other type sees a masked number that can be tapped. Taps on the phone and on the row body go to
 * the BackCall set through setBackCall, with the view ID and the row position. They are ignored
 * while no BackCall is set.
 */
package com.pelnodor.jufenbao.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.module.center.adapter.SendWSImgAdapter;
import com.pelnodor.jufenbao.module.center.model.SendImgModel;
import com.pelnodor.jufenbao.module.center.model.UserInfoModel;
import com.pelnodor.jufenbao.module.home.model.NeedInfoModel;
import com.pelnodor.jufenbao.views.CircleImageView;
import com.pelnodor.jufenbao.views.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NeedListAdapter extends BaseAdapter {
	
    BackCall backCall;
	private Context			mContext;
	private LayoutInflater	mInflater;
	private List<NeedInfoModel>	list;
	private ImageLoader loader;

	public NeedListAdapter(Context context){
		super();
		mContext=context;
		mInflater=LayoutInflater.from(context);
	}
	
	



	@Override
	public int getCount() {
		// A list not yet set counts as empty, so the adapter can be attached before any data
		// arrives.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.need_list_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(list.get(position).getHead_portrait(),holder.civ_user_top);
		
		holder.user_name.setText(list.get(position).getUsername());
		holder.add_time.setText(list.get(position).getAdd_time());
		holder.need_title.setText(list.get(position).getTitle());
		holder.context_name.setText(list.get(position).getContent());
		// The full number is always written first; the branch below then overwrites it for users
		// whose type is not "2".
		holder.user_phone.setText(list.get(position).getMobile());
		holder.read_num.setText(list.get(position).getViewed());
		
		if (UserInfoModel.getUser().getType().equals("2")) {
			holder.user_phone.setText(list.get(position).getMobile());
		}else{
			// Keeps the first four characters and everything from the ninth on, so "12345678901"
			// becomes "1234****901". A number of eight characters or fewer is shown whole with
			// "****" appended.
			if (list.get(position).getMobile().length()>8) {
				String ph=list.get(position).getMobile().substring(0, 4);
				String pl=list.get(position).getMobile().substring(8, list.get(position).getMobile().length());
				holder.user_phone.setText(ph+"****"+pl);
			}else{
				holder.user_phone.setText(list.get(position).getMobile()+"****");
			}
			
			// Only masked numbers get this listener, and it passes the row position rather than
			// the number.
			holder.user_phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (backCall!=null) {
						backCall.deal(R.id.user_phone, position);
					}
				}
			});
		}
		
		
		holder.ll_ws_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (backCall!=null) {
					backCall.deal(R.id.ll_ws_item, position);
				}
			}
		});
		
		
		//展示需求附带的图片
		SendWSImgAdapter sendAdapter=new SendWSImgAdapter(mContext);
			List<SendImgModel> sendList=new ArrayList<>();
					// Empty URLs are skipped, so the grid holds zero to three images in img_url1,
					// img_url2, img_url3 order; each URL must be non-null for equals to be called
					// on it.
					if(!list.get(position).getImg_url1().equals("")){
						sendList.add(new SendImgModel(list.get(position).getImg_url1()));
					}
					if(!list.get(position).getImg_url2().equals("")){
						sendList.add(new SendImgModel(list.get(position).getImg_url2()));
					}
					if(!list.get(position).getImg_url3().equals("")){
						sendList.add(new SendImgModel(list.get(position).getImg_url3()));
					}
					// A row with no images hides the grid. The else branch is needed because a
					// recycled row may still carry GONE from an earlier binding.
					if (sendList.size()==0) {
						holder.iv_gridView.setVisibility(View.GONE);
					}else{
						holder.iv_gridView.setVisibility(View.VISIBLE);
					}
					sendAdapter.setList(sendList);
					sendAdapter.setType(1);
					holder.iv_gridView.setAdapter(sendAdapter);
					sendAdapter.notifyDataSetChanged();
		
		
		
		
		
		return convertView;
	}



	public List<NeedInfoModel> getList() {
		return list;
	}



	public void setList(List<NeedInfoModel> list) {
		this.list = list;
	}
	
	
	public class ViewHolder {
		@ViewInject(R.id.civ_user_top)CircleImageView civ_user_top;
		@ViewInject(R.id.user_name)TextView user_name;
		@ViewInject(R.id.add_time)TextView add_time;
		@ViewInject(R.id.read_num)TextView read_num;
		@ViewInject(R.id.need_title)TextView need_title;
		@ViewInject(R.id.context_name)TextView context_name;
		@ViewInject(R.id.iv_gridView)MyGridView iv_gridView;
		@ViewInject(R.id.user_phone)TextView user_phone;
		@ViewInject(R.id.ll_ws_item)
		private LinearLayout ll_ws_item;
	}
	
	
	
	public void setBackCall(BackCall backCall){
		
		this.backCall=backCall;
		
	}
	
	
	
}
