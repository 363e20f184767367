/*
 * Adapts a list of StarPoint items into timeline rows of five kinds: default, single picture or
 * video, picture strip, recommend card and ad. When the ad-type list is non-empty, an ad row takes
 * every twenty-first position. getCount, getItemViewType and getView share the same
 * position-to-item arithmetic, so a change to INDEX or to the ad test must be made in all three.
 * Ad rows ask SolraLixDragonApp.showAd for the slot chosen by getIndex and draw a banner, up to
 * four app cells or a feed view from what comes back. Taps start activities with the item as an
 * extra or send messages 6 and 7 to the handler.
 */
package com.solralix.x636.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.widget.HorizontalListView;
import com.solralix.x636.ContentActivity;
import com.solralix.x636.SolraLixDragonApp;
import com.solralix.x636.PictureBrowseActivity;
import com.solralix.x636.R;
import com.solralix.x636.RecommendActivity;
import com.solralix.x636.StubActivity;
import com.solralix.x636.emoji.ParseMsgUtil;
import com.solralix.x636.entity.AdvertInfo;
import com.solralix.x636.entity.MediaEntity;
import com.solralix.x636.entity.RPicture;
import com.solralix.x636.entity.StarPoint;
import com.solralix.x636.entity.XFile;
import com.solralix.x636.fragments.HomepageFragment;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.task.LoadAdInfoTask;
import com.solralix.x636.utils.SolralixBitmapDisplayer;
import com.solralix.x636.utils.Utils;
import com.solralix.x636.utils.dLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.feed.Feed;
import com.taobao.newxp.view.feed.FeedViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row kind has its own layout and holder class. The holder is stored as the row view's tag,
 * so a recycled view is rebound without looking its children up again.
 */
public class TimeLineAdapter extends BaseAdapter {
    /**
     * View-type codes returned by getItemViewType. They must stay between 0 and getViewTypeCount()
     * - 1, which is why that method returns 5 for these five values.
     */
    private static final int TYPE_DEFAULT=0;
    private static final int TYPE_SINGLEPIC=1;
    private static final int TYPE_MULTPIC=2;
    private static final int TYPE_NEWSRECOMMEND=3;
    private static final int TYPE_ADDAD=4;
    /**
     * The constructor replaces this with the caller's own list reference. Items added to that list
     * show up after notifyDataSetChanged, and the counts in getCount follow its size.
     */
    private ArrayList<StarPoint> starPoints=new ArrayList<StarPoint>();
    private LayoutInflater mInflater;
    /**
     * Only the video-picture tap forwards this flag, as the "verify" extra for ContentActivity.
     */
    private boolean verify;
    /**
     * Value of the "type" extra on every ContentActivity intent built here.
     */
    private String type_news="news";
    /**
     * Used to inflate layouts, start every activity and show the feed-ad error toast.
     */
    private Context mContext;
    /**
     * Used only for feed ads, to build the feed view and to reach the application context.
     */
    private Activity mActivity;
    /**
     * Receives message 7 from the apply button and message 6 from the follow button on recommend
     * rows. The handler's owner decides what each message does.
     */
    private Handler handler;
    // an ad row is inserted every INDEX rows
    private static final int INDEX=21;

    /**
     * Starts as the app-wide list and is replaced by the constructor argument. Only its null check
     * and its size are read: they decide whether ad rows exist. The choice of which ad to show
     * goes by the app-wide list in getIndex.
     */
    private List mAdstypeList=SolraLixDragonApp.mAdsTypeList;

    /**
     * advertTotal may be null, which turns ad rows off, just as an empty list does.
     */
    public TimeLineAdapter(ArrayList<StarPoint> starPoints,Context mContext,boolean verify,Handler handler,List advertTotal, Activity activity){
        this.starPoints=starPoints;
        this.mContext=mContext;
        this.mInflater=LayoutInflater.from(mContext);
        this.verify=verify;
        this.handler=handler;
        mAdstypeList=advertTotal;
        mActivity = activity;
    }

    public int getCount() {
        // With ads present and INDEX items or more, an ad row follows each block of INDEX - 1
        // items that more items come after, whatever the number of ad slots: 50 items give
        // 50 + 49/20 = 52 rows, 21 items 22. With no ads, or fewer than INDEX items, the count is
        // just the item count.
        if(mAdstypeList!=null && mAdstypeList.size()>0){
            if(starPoints.size()>=INDEX){
                if(starPoints.size()/INDEX > mAdstypeList.size()){
                    return starPoints.size()+(starPoints.size()-1)/(INDEX-1);
                }
                return starPoints.size()+(starPoints.size()-1)/(INDEX-1);
            }
            return starPoints.size();
        }
        return starPoints.size();
    }

    /**
     * Returns null for every row, so item data is reached only inside getView, through starPoints
     * and the position mapping.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * The id is the row position, ad rows included, so an item's id shifts whenever rows are added
     * above it.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ad rows are recognised from the position alone, before any item is read. Every other row
     * takes its type from the mapped item's showType: 1 and 2 give single picture, 3 gives picture
     * strip, 4 and 5 give recommend card, and any other value gives default.
     */
    @Override
    public int getItemViewType(int position) {
        if(mAdstypeList!=null && mAdstypeList.size()>0 ){
            // (position + 1) % 21 == 0 marks positions 20, 41, 62 and so on: every twenty-first
            // row, counting from one.
            if(position!=0 && (position+1)%INDEX == 0){
                return TYPE_ADDAD;
            }
        }

        int showType = 0;
        // From INDEX on, while ads are shown, the data index skips the ad rows above, as in
        // getView; position 30 reads item 30 - 31/21 = 29.
        if(position>=INDEX && mAdstypeList!=null && mAdstypeList.size()>0){
            showType=starPoints.get(position-(position+1)/INDEX).getShowType();
        }else{
            showType=starPoints.get(position).getShowType();
        }

        switch (showType) {
            // showType 1 falls through to 2, so video items share the single-picture layout.
            // getView tests showType again to show the video icon and choose the tap target.
            case 1:

            case 2:
                return TYPE_SINGLEPIC;

            case 3:
                return TYPE_MULTPIC;
            case 4:
            case 5:
                return TYPE_NEWSRECOMMEND;
            default:
                return TYPE_DEFAULT;
        }
    }

    /**
     * ListView keeps one recycle pool per type. A convertView handed back therefore always carries
     * the holder class of its own type, as long as this count covers every TYPE_ value.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Binding runs in three steps: get or build the holder for the row's type, map the position to
     * a starPoints item, then fill the holder for that type. The row-wide click listener is set
     * last.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only the holder that matches this row's type is assigned; the other four stay null and
        // are never touched in the switch below.
        DefaultHolder dHolder=null;
        SinglePicHolder sinHolder=null;
        MultiPicHolder mutHolder=null;
        NewsRecommendHolder nHolder=null;
        AdvertHolder aHolder=null;
        int type=getItemViewType(position);
        // A row view is inflated only when there is none to recycle. Its child views are looked up
        // once here and kept in the holder set as the tag.
        if(convertView==null){
            switch (type) {
                case TYPE_SINGLEPIC:
                    sinHolder=new SinglePicHolder();
                    convertView=mInflater.inflate(R.layout.timeline_item_singlepic_style, null);
                    sinHolder.commentCount=(TextView)convertView.findViewById(R.id.comment_count);
                    sinHolder.flowerCount=(TextView)convertView.findViewById(R.id.flower_count);
                    sinHolder.recentUserFlowerCount=(TextView)convertView.findViewById(R.id.recent_flower_count);
                    sinHolder.titleView=(TextView)convertView.findViewById(R.id.timeline_item_title);
                    sinHolder.imageView=(ImageView)convertView.findViewById(R.id.timeline_single_pic);
                    sinHolder.videoIcon=(ImageView)convertView.findViewById(R.id.video_icon);
                    sinHolder.picLayout=convertView.findViewById(R.id.pic_layout);
                    sinHolder.supportLayout=convertView.findViewById(R.id.time_line_support_layout);
                    sinHolder.recentUserHeadface=(ImageView)convertView.findViewById(R.id.recent_flower);
                    sinHolder.topFlag=(ImageView)convertView.findViewById(R.id.top_flag);
                    convertView.setTag(sinHolder);
                    break;
                case TYPE_MULTPIC:
                    mutHolder=new MultiPicHolder();
                    convertView=mInflater.inflate(R.layout.timeline_item_mutipic_style, null);
                    mutHolder.commentCount=(TextView)convertView.findViewById(R.id.comment_count);
                    mutHolder.flowerCount=(TextView)convertView.findViewById(R.id.flower_count);
                    mutHolder.recentUserFlowerCount=(TextView)convertView.findViewById(R.id.recent_flower_count);
                    mutHolder.titleView=(TextView)convertView.findViewById(R.id.timeline_item_title);
                    mutHolder.hListView=(HorizontalListView)convertView.findViewById(R.id.hlistview);
                    mutHolder.recentUserHeadface=(ImageView)convertView.findViewById(R.id.recent_flower);
                    mutHolder.supportLayout=convertView.findViewById(R.id.time_line_support_layout);
                    mutHolder.topFlag=(ImageView)convertView.findViewById(R.id.top_flag);
                    convertView.setTag(mutHolder);

                    break;

                case TYPE_NEWSRECOMMEND:
                    nHolder=new NewsRecommendHolder();
                    convertView=mInflater.inflate(R.layout.timeline_recommend_item, null);
                    nHolder.actionView=(TextView)convertView.findViewById(R.id.action_btn);
                    nHolder.actionText=(TextView)convertView.findViewById(R.id.action_text);
                    convertView.setTag(nHolder);
                    break;
                case TYPE_ADDAD:
                    aHolder=new AdvertHolder();
                    convertView = mInflater.inflate(R.layout.ads_layout, null);
                    aHolder.image_banner = (ImageView) convertView.findViewById(R.id.image_banner);
                    aHolder.app_img1 = (ImageView) convertView.findViewById(R.id.ad_app1);
                    aHolder.app_img2 = (ImageView) convertView.findViewById(R.id.ad_app2);
                    aHolder.app_img3 = (ImageView) convertView.findViewById(R.id.ad_app3);
                    aHolder.app_img4 = (ImageView) convertView.findViewById(R.id.ad_app4);
                    aHolder.app_name1 = (TextView) convertView.findViewById(R.id.ad_app1_name);
                    aHolder.app_name2 = (TextView) convertView.findViewById(R.id.ad_app2_name);
                    aHolder.app_name3 = (TextView) convertView.findViewById(R.id.ad_app3_name);
                    aHolder.app_name4 = (TextView) convertView.findViewById(R.id.ad_app4_name);

                    aHolder.app1 = (LinearLayout) convertView.findViewById(R.id.app1);
                    aHolder.app2 = (LinearLayout) convertView.findViewById(R.id.app2);
                    aHolder.app3 = (LinearLayout) convertView.findViewById(R.id.app3);
                    aHolder.app4 = (LinearLayout) convertView.findViewById(R.id.app4);

                    aHolder.alilayout=(LinearLayout)convertView.findViewById(R.id.ali_layout);
                    aHolder.banner_layout=(RelativeLayout)convertView.findViewById(R.id.banner_layout);
                    aHolder.app_layout=(LinearLayout)convertView.findViewById(R.id.app_layout);

                    convertView.setTag(aHolder);
                    break;
                default:
                    dHolder=new DefaultHolder();
                    convertView=mInflater.inflate(R.layout.timeline_item_default, null);
                    dHolder.titleView=(TextView)convertView.findViewById(R.id.timeline_item_title);
                    dHolder.topFlag=(ImageView)convertView.findViewById(R.id.top_flag);
                    convertView.setTag(dHolder);
                    break;
            }
        }else{
            // A recycled view comes from the pool of the same type, so the tag cast matches the
            // holder created in the branch above.
            switch (type) {
                case TYPE_SINGLEPIC:
                    sinHolder=(SinglePicHolder)convertView.getTag();
                    break;
                case TYPE_MULTPIC:
                    mutHolder=(MultiPicHolder)convertView.getTag();
                    break;

                case TYPE_NEWSRECOMMEND:
                    nHolder=(NewsRecommendHolder)convertView.getTag();
                    break;
                case TYPE_ADDAD:
                    aHolder=(AdvertHolder)convertView.getTag();
                    break;
                default:
                    dHolder=(DefaultHolder)convertView.getTag();
                    break;
            }
        }
        final StarPoint point;
        // Maps the row position to a data index by subtracting the ad rows above it. Position 22
        // gives 22 - 23/21 = 21, position 41 is itself an ad row, and position 43 gives 43 - 44/21
        // = 41. Below INDEX, or with no ads, no ad row precedes, so the position is used as is.
        if(position>=INDEX && mAdstypeList!=null && mAdstypeList.size()>0){
            // The item is read for ad rows too, so the mapped index must exist even at an ad
            // position; the ad branch itself never uses it.
            point=starPoints.get(position-(position+1)/INDEX);
        }else{
            point=starPoints.get(position);
        }

        switch (type) {
            case TYPE_SINGLEPIC:{
                // The title goes through ParseMsgUtil.convetToHtml and is set as spannable text so
                // that its spans are kept.
                SpannableStringBuilder contentStr=ParseMsgUtil.convetToHtml(point.getTitle(), SolraLixDragonApp.app);
                sinHolder.titleView.setText(contentStr,TextView.BufferType.SPANNABLE);
                sinHolder.commentCount.setText(String.valueOf(point.getCommentCount()));
                sinHolder.flowerCount.setText(String.valueOf(point.getUpCount()));
                // The picture frame is a square with sides of screen width / 3.6. On a 1080 px
                // screen that is 300 px.
                sinHolder.picLayout.getLayoutParams().width=(int)(SolraLixDragonApp.screenwidth/3.6);
                sinHolder.picLayout.getLayoutParams().height=(int)(SolraLixDragonApp.screenwidth/3.6);

                if(point.getCommentCount()>0){
                    sinHolder.commentCount.setVisibility(View.VISIBLE);
                }else{
                    sinHolder.commentCount.setVisibility(View.GONE);
                }
                // Any failure while picking or loading the picture is swallowed here. That covers
                // an empty photo list, a missing "300-150" entry or a non-numeric mid. The row
                // still binds its flowers and flag, but no new image load is started; the picture
                // of a recycled row is cleared first, so it shows none.
                Picasso.with(SolraLixDragonApp.app).cancelRequest(sinHolder.imageView);
                sinHolder.imageView.setImageDrawable(null);
                try {
                    // mid starts as "0". If a video's detail list is empty, picture stays null and
                    // no image load is made.
                    String mid="0";
                    RPicture picture=null;
                    // Both listeners are set again on every bind, because a recycled view still
                    // holds the listener of its last item. showType 1 opens ContentActivity;
                    // showType 2 opens PictureBrowseActivity at the first photo.
                    if(point.getShowType() == 1){
                        sinHolder.videoIcon.setVisibility(View.VISIBLE);
                        sinHolder.imageView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ContentActivity.class);
                                intent.putExtra("type", type_news);
                                intent.putExtra("slm", point);
                                intent.putExtra("verify", verify);
                                // Positions above 3 send position - 1 as "index". Position 3 sends
                                // 3, and position 4 also sends 3.
                                if(position > 3){
                                    intent.putExtra("index", position - 1);
                                }else{
                                    intent.putExtra("index", position);
                                }
                                mContext.startActivity(intent);
                            }
                        });
                    }else{
                        sinHolder.videoIcon.setVisibility(View.GONE);
                        sinHolder.imageView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PictureBrowseActivity.class);
                                intent.putExtra("files", point.getPhotos());
                                intent.putExtra("index", 0);
                                intent.putExtra("starpoint", point);
                                mContext.startActivity(intent);
                            }
                        });

                    }

                    // Video items take their picture entry and mid from the first media detail of
                    // the first video; other items take them from the first photo. The "300-150"
                    // entry supplies only the size, and the URL is built from mid.
                    if(point.getVideos().size() > 0){
                        MediaEntity me = point.getVideos().get(0);
                        if(me != null){
                            List<XFile> vFiles = me.getMediaDetails();
                            if(vFiles != null && vFiles.size() > 0){
                                picture = vFiles.get(0).getMediaInfoHashMap().get("300-150");
                                mid =  vFiles.get(0).getMid();
                            }
                        }
                    }else{
                        picture=point.getPhotos().get(0).getRPicture("300-150");
                        mid = point.getPhotos().get(0).getMid();
                    }


                    if(picture != null){

                        // The longer side of the picture is fitted to screen width / 3.8, slightly
                        // smaller than the 3.6 frame, and the other side is scaled by the same
                        // ratio. On a 1080 px screen the box is 284 px. A 600 x 400 picture gives
                        // width 284 and height (int)(400 / (600 / 284.0)) = 189.
                        int pHeight=picture.getHeight();
                        int pWidth=picture.getWidth();
                        int vHeight=(int) (SolraLixDragonApp.screenwidth/(3.8));
                        int vWidth=(int) (SolraLixDragonApp.screenwidth/(3.8));
                        if(pHeight>pWidth){
                            float postScale=pHeight*1f/vHeight;
                            vWidth=(int) (pWidth/postScale);
                        }else if(pHeight<pWidth){
                            float postScale=pWidth*1f/vWidth;
                            vHeight=(int) (pHeight/postScale);
                        }else{
                            vHeight=(int) (SolraLixDragonApp.screenwidth/(3.8));
                            vWidth=(int) (SolraLixDragonApp.screenwidth/(3.8));
                        }

                        sinHolder.imageView.getLayoutParams().width=vWidth;
                        sinHolder.imageView.getLayoutParams().height=vHeight;
                        // The image is requested from MiLaUtil at exactly vWidth x vHeight, the
                        // size the view has just been given.
                        Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(Long.parseLong(mid),vWidth,vHeight,2,80,"jpg")).into(sinHolder.imageView);
                    }
                } catch (Exception e) {}

                // With no recent supporters, both the supporter strip and the flower count are
                // hidden, even when getUpCount is above zero.
                if(point.getLastSupportUsers().size()<1){
                    sinHolder.supportLayout.setVisibility(View.GONE);
                    sinHolder.flowerCount.setVisibility(View.GONE);
                }else{
                    sinHolder.flowerCount.setVisibility(View.VISIBLE);
                    sinHolder.supportLayout.setVisibility(View.VISIBLE);
                    // $var in the support_flower string is replaced with getLastSupportCount; a
                    // count of 12 puts 12 in its place.
                    sinHolder.recentUserFlowerCount.setText(SolraLixDragonApp.app.getString(R.string.support_flower).replace("$var", String.valueOf(point.getLastSupportCount())));
                    // Only the first recent supporter's head image is shown, after passing through
                    // SolralixBitmapDisplayer.getRoundedCornerBitmap.
                    Picasso.with(SolraLixDragonApp.app).load(point.getLastSupportUsers().get(0).getHeadimage()).transform(new Transformation() {

                        @Override
                        public String key() {
                            // Picasso puts key() into its cache key, so this transformed result is
                            // cached apart from plain loads of the same URL. The picture-strip
                            // branch uses the same key.
                            return "circle";
                        }

                        @Override
                        public Bitmap transform(Bitmap source) {
                            Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
                            // Picasso's Transformation contract expects the input bitmap to be
                            // recycled when a different bitmap is returned.
                            if(source != null ){
                                source.recycle();
                            }
                            return bmp;
                        }
                    }).into(sinHolder.recentUserHeadface);
                    // A tap on the head image opens the homepage of that same first supporter.
                    sinHolder.recentUserHeadface.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startHomepage(point.getLastSupportUsers().get(0).getId());
                        }
                    });
                }

                // getSpDate is compared with System.currentTimeMillis, so it is read as epoch
                // milliseconds. A date still in the future shows the top flag until that moment
                // passes. This parse sits outside the try, so a non-numeric value throws out of
                // getView.
                long time=Long.parseLong(point.getSpDate());
                if(time>System.currentTimeMillis()){
                    sinHolder.topFlag.setVisibility(View.VISIBLE);
                }else{
                    sinHolder.topFlag.setVisibility(View.GONE);
                }

                break;
            }
            case TYPE_MULTPIC:{
                SpannableStringBuilder contentStr=ParseMsgUtil.convetToHtml(point.getTitle(), SolraLixDragonApp.app);
                mutHolder.titleView.setText(contentStr,TextView.BufferType.SPANNABLE);
                mutHolder.commentCount.setText(String.valueOf(point.getCommentCount()));
                mutHolder.flowerCount.setText(String.valueOf(point.getUpCount()));
                if(point.getCommentCount()>0){
                    mutHolder.commentCount.setVisibility(View.VISIBLE);
                }else{
                    mutHolder.commentCount.setVisibility(View.GONE);
                }

                // The strip is screen width / 3.5 tall, 308 px on a 1080 px screen. Each bind
                // builds a new HListAdapter over the item's photos, passing 4.0f.
                mutHolder.hListView.getLayoutParams().height=(int) (SolraLixDragonApp.screenwidth/(3.5));
                mutHolder.hListView.setAdapter(new HListAdapter(point.getPhotos(), 4.0f));

                // This position parameter is the tapped photo's index in the strip, which shadows
                // the row position. It opens PictureBrowseActivity at that photo.
                mutHolder.hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(mContext, PictureBrowseActivity.class);
                        intent.putExtra("files", point.getPhotos());
                        intent.putExtra("index", position);
                        intent.putExtra("starpoint", point);
                        mContext.startActivity(intent);
                    }
                });

                // A tap on the strip outside any photo cell opens ContentActivity. Unlike the
                // video tap, this intent has no "verify" extra.
                mutHolder.hListView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ContentActivity.class);
                        intent.putExtra("type", type_news);
                        intent.putExtra("slm", point);
                        if(position > 3){
                            intent.putExtra("index", position - 1);
                        }else{
                            intent.putExtra("index", position);
                        }
                        mContext.startActivity(intent);
                    }
                });

                // Same supporter rules as in the single-picture branch: no supporters hides both
                // the strip and the flower count.
                if(point.getLastSupportUsers().size()<1){
                    mutHolder.supportLayout.setVisibility(View.GONE);
                    mutHolder.flowerCount.setVisibility(View.GONE);
                }else{
                    mutHolder.supportLayout.setVisibility(View.VISIBLE);
                    mutHolder.flowerCount.setVisibility(View.VISIBLE);
                    mutHolder.recentUserFlowerCount.setText(SolraLixDragonApp.app.getString(R.string.support_flower).replace("$var", String.valueOf(point.getLastSupportCount())));
                    Picasso.with(SolraLixDragonApp.app).load(point.getLastSupportUsers().get(0).getHeadimage()).transform(new Transformation() {

                        @Override
                        public String key() {
                            return "circle";
                        }

                        @Override
                        public Bitmap transform(Bitmap source) {
                            Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
                            if(source != null ){
                                source.recycle();
                            }
                            return bmp;
                        }
                    }).into(mutHolder.recentUserHeadface);

                    mutHolder.recentUserHeadface.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startHomepage(point.getLastSupportUsers().get(0).getId());
                        }
                    });
                }

                long time=Long.parseLong(point.getSpDate());
                if(time>System.currentTimeMillis()){
                    mutHolder.topFlag.setVisibility(View.VISIBLE);
                }else{
                    mutHolder.topFlag.setVisibility(View.GONE);
                }

                break;
            }
            case TYPE_NEWSRECOMMEND:
                // Only showType 5 and 4 reach this case. Text and listener are set again on each
                // bind, so a recycled card never keeps the button action of another showType.
                if(point.getShowType()==5){
                    nHolder.actionView.setText(R.string.apply_text);
                    nHolder.actionText.setText(R.string.news_apply_tip);
                    nHolder.actionView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handler.sendEmptyMessage(7);
                        }
                    });
                }else if(point.getShowType()==4){
                    nHolder.actionView.setText(R.string.concern);
                    String string=SolraLixDragonApp.app.getString(R.string.news_follow_tip);
                    // $var in news_follow_tip is replaced with Constants.STARNAME.
                    nHolder.actionText.setText(string.replace("$var", Constants.STARNAME));
                    nHolder.actionView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handler.sendEmptyMessage(6);
                        }
                    });
                }

                break;
            case TYPE_ADDAD:{

                // The type of the value showAd returns decides the layout. An AdvertInfo gives the
                // banner, a list of AdvertInfo gives app cells, and a list starting with a Feed
                // gives the feed view. Any other value, or an empty list, leaves the recycled row
                // as it was.
                Object obj=SolraLixDragonApp.showAd(getIndex(position));
                if (obj instanceof AdvertInfo) {



                    // The three layouts are exclusive: each branch shows one and hides the other
                    // two.
                    aHolder.banner_layout.setVisibility(View.VISIBLE);
                    aHolder.alilayout.setVisibility(View.GONE);
                    aHolder.app_layout.setVisibility(View.GONE);
                    final AdvertInfo adInfo = (AdvertInfo) obj;
                    // A banner value of "0" skips both the image load and the bind-time report. A
                    // recycled row then keeps whatever banner image and listener it had before.
                    if(!adInfo.getBanner().equals("0")){
                        // The banner is cropped to the full screen width by a quarter of that
                        // width: 1080 x 270 on a 1080 px screen.
                        Picasso.with(SolraLixDragonApp.app).load(adInfo.getBannerUrl())
                                .resize(SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenwidth/4)
                                .centerCrop()
                                .into(aHolder.image_banner);
                        // A tap opens RecommendActivity with the ad's Android URL and then reports
                        // the ad id with "2".
                        aHolder.image_banner.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, RecommendActivity.class);
                                intent.putExtra("url", adInfo.getAndroidUrl());
                                mContext.startActivity(intent);
                                LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                                loadAdInfoTask.executeA(adInfo.getId(), "2");

                            }
                        });
                        // This "1" report runs on every bind, so it is sent again whenever the row
                        // scrolls back into view.
                        LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                        loadAdInfoTask.executeA(adInfo.getId(), "1");
                    }

                }else if(obj instanceof List){
                    List objList = (List)obj;
                    if(objList.size() > 0){
                        // Only the first entry's class is tested. The whole list is then cast as
                        // AdvertInfo, or, for a feed, only its first entry is used.
                        if(objList.get(0) instanceof AdvertInfo){
                            aHolder.banner_layout.setVisibility(View.GONE);
                            aHolder.alilayout.setVisibility(View.GONE);
                            aHolder.app_layout.setVisibility(View.VISIBLE);


                            // Exactly four entries fill all four cells. Each icon is a square with
                            // sides of (screen width - dp2px(50)) / 4. If dp2px(50) gives 150, a
                            // 1080 px screen gives (1080 - 150) / 4 = 232 px.
                            if(objList.size() == 4){
                                // Ids are joined with commas in cell order, the fourth without
                                // one, and sent together in a single "1" report after the loop.
                                // Four ids a, b, c, d give "a,b,c,d".
                                StringBuilder appIds=new StringBuilder();
                                for(int i = 0; i < 4; i++){
                                    // The final local gives each cell's click listener its own
                                    // AdvertInfo rather than the last one in the loop.
                                    final AdvertInfo adInfo = (AdvertInfo) objList.get(i);
                                    dLog.i("ADVERT",((AdvertInfo) objList.get(1)).toString());
                                    switch (i) {
                                        case 0:
                                            aHolder.app1.setVisibility(View.VISIBLE);
                                            aHolder.app2.setVisibility(View.VISIBLE);
                                            aHolder.app3.setVisibility(View.VISIBLE);
                                            aHolder.app4.setVisibility(View.VISIBLE);
                                            appIds.append(adInfo.getId()).append(",");

                                            Picasso.with(SolraLixDragonApp.app).load(adInfo.getIconUrl())
                                                    .resize((SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4, (SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4)
                                                    .centerCrop()
                                                    .into(aHolder.app_img1);
                                            aHolder.app_name1.setText(adInfo.getName());
                                            aHolder.app1.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(mContext, RecommendActivity.class);
                                                    intent.putExtra("url", adInfo.getAndroidUrl());
                                                    mContext.startActivity(intent);
                                                    LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                                                    loadAdInfoTask.executeA(adInfo.getId(), "2");
                                                }
                                            });
                                            break;

                                        case 1:
                                            aHolder.app1.setVisibility(View.VISIBLE);
                                            aHolder.app2.setVisibility(View.VISIBLE);
                                            aHolder.app3.setVisibility(View.VISIBLE);
                                            aHolder.app4.setVisibility(View.VISIBLE);
                                            appIds.append(adInfo.getId()).append(",");
                                            Picasso.with(SolraLixDragonApp.app).load(adInfo.getIconUrl())
                                                    .resize((SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4, (SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4)
                                                    .centerCrop()
                                                    .into(aHolder.app_img2);
                                            aHolder.app_name2.setText(adInfo.getName());
                                            aHolder.app2.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(mContext, RecommendActivity.class);
                                                    intent.putExtra("url", adInfo.getAndroidUrl());
                                                    mContext.startActivity(intent);
                                                    LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                                                    loadAdInfoTask.executeA(adInfo.getId(), "2");

                                                }
                                            });
                                            break;

                                        case 2:
                                            aHolder.app1.setVisibility(View.VISIBLE);
                                            aHolder.app2.setVisibility(View.VISIBLE);
                                            aHolder.app3.setVisibility(View.VISIBLE);
                                            aHolder.app4.setVisibility(View.VISIBLE);
                                            appIds.append(adInfo.getId()).append(",");
                                            Picasso.with(SolraLixDragonApp.app).load(adInfo.getIconUrl())
                                                    .resize((SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4, (SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4)
                                                    .centerCrop()
                                                    .into(aHolder.app_img3);
                                            aHolder.app_name3.setText(adInfo.getName());
                                            aHolder.app3.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(mContext, RecommendActivity.class);
                                                    intent.putExtra("url", adInfo.getAndroidUrl());
                                                    mContext.startActivity(intent);
                                                    LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                                                    loadAdInfoTask.executeA(adInfo.getId(), "2");

                                                }
                                            });
                                            break;

                                        case 3:
                                            aHolder.app1.setVisibility(View.VISIBLE);
                                            aHolder.app2.setVisibility(View.VISIBLE);
                                            aHolder.app3.setVisibility(View.VISIBLE);
                                            aHolder.app4.setVisibility(View.VISIBLE);
                                            appIds.append(adInfo.getId());
                                            Picasso.with(SolraLixDragonApp.app).load(adInfo.getIconUrl())
                                                    .resize((SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4, (SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4)
                                                    .centerCrop()
                                                    .into(aHolder.app_img4);
                                            aHolder.app_name4.setText(adInfo.getName());
                                            aHolder.app4.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(mContext, RecommendActivity.class);
                                                    intent.putExtra("url", adInfo.getAndroidUrl());
                                                    mContext.startActivity(intent);
                                                    LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                                                    loadAdInfoTask.executeA(adInfo.getId(), "2");

                                                }
                                            });
                                            break;


                                        default:
                                            break;
                                    }
                                }
                                LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                                loadAdInfoTask.executeA(appIds.toString(), "1");

                            }else{

                                // Any other size binds cells from index 0 upward. The visibility
                                // calls of the last bound entry show the cells up to it and hide
                                // the rest. Entries past the third reach default and are neither
                                // shown nor reported.
                                StringBuilder appIds=new StringBuilder();
                                for(int i = 0; i < objList.size(); i++){
                                    final AdvertInfo adInfo = (AdvertInfo) objList.get(i);
                                    dLog.i("SIZE", objList.size()+"");
                                    switch (i) {
                                        case 0:
                                            aHolder.app1.setVisibility(View.VISIBLE);
                                            aHolder.app2.setVisibility(View.GONE);
                                            aHolder.app3.setVisibility(View.GONE);
                                            aHolder.app4.setVisibility(View.GONE);
                                            // Cells 1 and 2 append a comma and cell 3 does not.
                                            // Two entries send "a,b,", and three or more send
                                            // "a,b,c".
                                            appIds.append(adInfo.getId()).append(",");

                                            Picasso.with(SolraLixDragonApp.app).load(adInfo.getIconUrl())
                                                    .resize((SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4, (SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4)
                                                    .centerCrop()
                                                    .into(aHolder.app_img1);
                                            aHolder.app_name1.setText(adInfo.getName());
                                            aHolder.app1.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(mContext, RecommendActivity.class);
                                                    intent.putExtra("url", adInfo.getAndroidUrl());
                                                    mContext.startActivity(intent);
                                                    LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                                                    loadAdInfoTask.executeA(adInfo.getId(), "2");
                                                }
                                            });
                                            break;

                                        case 1:
                                            aHolder.app1.setVisibility(View.VISIBLE);
                                            aHolder.app2.setVisibility(View.VISIBLE);
                                            aHolder.app3.setVisibility(View.GONE);
                                            aHolder.app4.setVisibility(View.GONE);
                                            appIds.append(adInfo.getId()).append(",");
                                            Picasso.with(SolraLixDragonApp.app).load(adInfo.getIconUrl())
                                                    .resize((SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4, (SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4)
                                                    .centerCrop()
                                                    .into(aHolder.app_img2);
                                            aHolder.app_name2.setText(adInfo.getName());
                                            aHolder.app2.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(mContext, RecommendActivity.class);
                                                    intent.putExtra("url", adInfo.getAndroidUrl());
                                                    mContext.startActivity(intent);
                                                    LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                                                    loadAdInfoTask.executeA(adInfo.getId(), "2");

                                                }
                                            });
                                            break;

                                        case 2:
                                            aHolder.app1.setVisibility(View.VISIBLE);
                                            aHolder.app2.setVisibility(View.VISIBLE);
                                            aHolder.app3.setVisibility(View.VISIBLE);
                                            aHolder.app4.setVisibility(View.GONE);
                                            appIds.append(adInfo.getId());
                                            Picasso.with(SolraLixDragonApp.app).load(adInfo.getIconUrl())
                                                    .resize((SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4, (SolraLixDragonApp.screenwidth- Utils.dp2px(50))/4)
                                                    .centerCrop()
                                                    .into(aHolder.app_img3);
                                            aHolder.app_name3.setText(adInfo.getName());
                                            aHolder.app3.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(mContext, RecommendActivity.class);
                                                    intent.putExtra("url", adInfo.getAndroidUrl());
                                                    mContext.startActivity(intent);
                                                    LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                                                    loadAdInfoTask.executeA(adInfo.getId(), "2");

                                                }
                                            });
                                            break;

                                        default:
                                            break;
                                    }
                                }
                                LoadAdInfoTask loadAdInfoTask = new LoadAdInfoTask();
                                loadAdInfoTask.executeA(appIds.toString(), "1");
                            }
                        }else if(objList.get(0) instanceof Feed){//阿里妈妈
                            // The feed view from the previous bind, kept in the holder, is removed
                            // first, so a recycled row holds only one feed view at a time.
                            aHolder.alilayout.removeView(aHolder.view);
                            aHolder.alilayout.setVisibility(View.VISIBLE);
                            aHolder.banner_layout.setVisibility(View.GONE);
                            aHolder.app_layout.setVisibility(View.GONE);
                            // These are static members of FeedViewFactory, set again on every bind
                            // before getFeedView. Every feed view shares them, and the error
                            // listener shows a short toast through mContext.
                            FeedViewFactory.context = mActivity.getApplicationContext();
                            FeedViewFactory.setmClickErrorListener(new ExchangeDataService.ClickErrorListener() {

                                @Override
                                public void onClickPromoterError() {
                                    Toast.makeText(mContext, "网络失败，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            });
                            Feed feed = (Feed) objList.get(0);
                            // The new view is kept in the holder so that the next bind of this row
                            // can remove it.
                            aHolder.view = FeedViewFactory.getFeedView(mActivity, feed);
                            aHolder.alilayout.addView(aHolder.view);

                        }

                    }

                }


                break;
            }

            // Default rows bind only the title and the top flag, with the same epoch-millisecond
            // rule and the same parse outside any try.
            default:{
                SpannableStringBuilder contentStr=ParseMsgUtil.convetToHtml(point.getTitle(), SolraLixDragonApp.app);
                dHolder.titleView.setText(contentStr,TextView.BufferType.SPANNABLE);
                long time=Long.parseLong(point.getSpDate());
                if(time>System.currentTimeMillis()){
                    dHolder.topFlag.setVisibility(View.VISIBLE);
                }else{
                    dHolder.topFlag.setVisibility(View.GONE);
                }
                break;
            }
        }
        // Default, single-picture and strip rows open ContentActivity when tapped anywhere.
        // Recommend and ad rows get no row-wide listener, so their taps reach only the buttons and
        // cells bound above.
        if(type!=TYPE_NEWSRECOMMEND && type!=TYPE_ADDAD){
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ContentActivity.class);
                    intent.putExtra("type", type_news);
                    intent.putExtra("slm", point);
                    if(position > 3){
                        intent.putExtra("index", position - 1);
                    }else{
                        intent.putExtra("index", position);
                    }
                    mContext.startActivity(intent);
                }
            });
        }else{
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Holder for single-picture and video rows. picLayout is the square frame; imageView is sized
     * inside it on each bind.
     */
    class SinglePicHolder{
        TextView commentCount;
        TextView flowerCount;
        TextView recentUserFlowerCount;
        TextView titleView;
        ImageView imageView;
        ImageView videoIcon;
        ImageView recentUserHeadface;
        ImageView topFlag;
        View picLayout;
        View supportLayout;
    }

    /**
     * Holder for picture-strip rows. hListView gets a new adapter and new listeners on every bind.
     */
    class MultiPicHolder{
        TextView commentCount;
        TextView flowerCount;
        TextView recentUserFlowerCount;
        TextView titleView;
        ImageView recentUserHeadface;
        HorizontalListView hListView;
        ImageView topFlag;
        View supportLayout;
    }

    class DefaultHolder{
        TextView titleView;
        ImageView topFlag;
    }

    /**
     * Holder for recommend cards: one button and its tip text.
     */
    class NewsRecommendHolder{
        TextView actionView;
        TextView actionText;
    }

    /**
     * Holder for ad rows. One row view carries the banner, app-cell and feed layouts, and each
     * bind shows one of them. view is the feed view currently added to alilayout.
     */
    class AdvertHolder{
        ImageView image_banner,app_img1,app_img2,app_img3,app_img4;
        TextView app_name1,app_name2,app_name3,app_name4;
        LinearLayout alilayout, app_layout, app1, app2, app3, app4;
        RelativeLayout banner_layout;
        View view;
    }

    /**
     * Opens StubActivity with HomepageFragment as the "fragmentclass" extra and the user id under
     * "guid" inside the "bundle" extra.
     */
    private void startHomepage(String uid){
        Intent intent=new Intent(mContext, StubActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("guid", uid);
        intent.putExtra("bundle", bundle);
        intent.putExtra("fragmentclass", HomepageFragment.class);
        mContext.startActivity(intent);
    }

    /**
     * Picks which ad slot an ad row shows: one slot per block of INDEX rows, wrapping round once
     * rows outnumber slots. With three slots, position 20 gives 0, 41 gives 1, 62 gives 2 and 83
     * gives 3 % 3 = 0. It reads the app-wide SolraLixDragonApp.mAdsTypeList, not the list given to
     * the constructor. That list must be non-empty whenever an ad row binds, or the modulo divides
     * by zero.
     */
    private int getIndex(int position){
        int index=position/INDEX;
        if(index>=SolraLixDragonApp.mAdsTypeList.size()){
            index=index%SolraLixDragonApp.mAdsTypeList.size();
        }
        return index;
    }

}
