package com.solralix.x636;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x636.entity.XFile;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows picture "index" of "files" with its place, as "2/3".
 */
public class PictureBrowseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_browse);
		List<?> files = (List<?>) getIntent().getSerializableExtra("files");
		int index = getIntent().getIntExtra("index", 0);
		XFile file = (XFile) files.get(index);
		((TextView) findViewById(R.id.picture_index)).setText((index + 1) + "/" + files.size());
		int w = SolraLixDragonApp.screenwidth;
		Picasso.with(this).load(MiLaUtil.getPictureUrl(Long.parseLong(file.getMid()), w, w, 2, 80, "jpg"))
				.into((ImageView) findViewById(R.id.picture));
	}
}
