package com.solralix.x636;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.solralix.x636.emoji.ParseMsgUtil;
import com.solralix.x636.entity.StarPoint;

/**
 * A star point's page: its title, comment count and flower count.
 */
public class ContentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		StarPoint point = (StarPoint) getIntent().getSerializableExtra("slm");
		((TextView) findViewById(R.id.timeline_item_title)).setText(ParseMsgUtil.convetToHtml(point.getTitle(), this));
		((TextView) findViewById(R.id.comment_count)).setText(getString(R.string.comments, point.getCommentCount()));
		((TextView) findViewById(R.id.flower_count)).setText(getString(R.string.flowers, point.getUpCount()));
	}
}
