package com.solralix.x636.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x636.SolraLixDragonApp;
import com.solralix.x636.entity.XFile;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One square picture per photo, sized so that perScreen of them fit across the screen.
 */
public class HListAdapter extends BaseAdapter {
	private List<?> photos;
	private float perScreen;

	public HListAdapter(List<?> photos, float perScreen) {
		this.photos = photos;
		this.perScreen = perScreen;
	}

	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int size = (int) (SolraLixDragonApp.screenwidth / perScreen);
		ImageView image = new ImageView(parent.getContext());
		image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		image.setPadding(4, 4, 4, 4);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(Long.parseLong(((XFile) getItem(position)).getMid()), size, size, 2, 80, "jpg")).into(image);
		return image;
	}
}
