/*
 * Wraps an image carousel for the home header. setDatas keeps the slide list, collects one image
 * URL per slide in the same order and starts the banner; a null or empty list hides the view
 * instead. startBanner configures the Banner and starts it. A click looks up the slide at the
 * clicked position, reports it, then routes by jump type to an in-app page, an external URL, a
 * game detail page or a login-dependent page. BannerImageLoader loads each URL into a stretched
 * ImageView.
 */
package com.alviren.loh.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.cache.ImageLoader;
import app.data.remote.PositionReporter;
import app.store.HomePreInfoManager;
import app.store.UserSession;

import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.HomePageSlideInfo;
import com.alviren.loh.util.PageNavigator;
import com.alviren.loh.util.StringUtils;
import com.ixridex.hw.R;
import com.xw.banner.Banner;
import com.xw.banner.Transformer;
import com.xw.banner.listener.OnBannerListener;
import com.xw.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class IndexHeaderBannerLayout extends LinearLayout {

    private Banner banner;
    /**
     * setDatas sets this before startBanner, and the click handler indexes it by banner position,
     * so its order must match the image list.
     */
    private List<HomePageSlideInfo> slideList;
    public IndexHeaderBannerLayout(Context context) {
        this(context, null);
    }

    public IndexHeaderBannerLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexHeaderBannerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void startBanner(List<String> imagesURL, List<String> titles) {

        // If the banner view is missing, the layout is left unstarted and no error is raised.
        if (banner != null) {
            banner.setBannerStyle(6);
            //设置图片加载器，图片加载器在下方
            banner.setImageLoader(new BannerImageLoader());
            banner.setBannerAnimation(Transformer.Default);
            // Each slide shows for 5000 ms, that is 5 seconds, before the banner advances.
            banner.setDelayTime(5000);
            banner.setIndicatorGravity(6);
            //设置图片网址或地址的集合
            banner.setImages(imagesURL);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The position matches slideList because the images were added in slide order.
                    HomePageSlideInfo slideInfo = slideList.get(position);
                    // Every click is reported with the slide title, whatever its jump type.
                    PositionReporter.reportPositionRecord(12, "", "轮播图标题：" + slideInfo.getHomePageSlideTitle());
                    // Types 1 and 2 need a non-empty URL: 1 opens it inside the app, 2 hands it to
                    // an external handler. Type 5 opens the detail page only when the game ID
                    // resolves to a game with a package name. Type 6 sends signed-out users to
                    // login. Other types do nothing beyond the report.
                    if (slideInfo.getHomePageSlideJumpType() == 1) {
                        if (!StringUtils.isEmpty(slideInfo.getHomePageSlideUrl())) {
                            PageNavigator.openInnerWeb(getContext(), slideInfo.getHomePageSlideUrl(), "", 0);
                        }
                    } else if (slideInfo.getHomePageSlideJumpType() == 2) {
                        if (!StringUtils.isEmpty(slideInfo.getHomePageSlideUrl())) {
                            PageNavigator.openExternalUrl(getContext(), slideInfo.getHomePageSlideUrl());
                        }
                    } else if (slideInfo.getHomePageSlideJumpType() == 5) {
                        GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoWithGameID(slideInfo.getGameID());

                        if (gameInfo != null && !StringUtils.isEmpty(gameInfo.GamePackageName))
                            PageNavigator.openGameDetail(getContext(), gameInfo.GamePackageName);
                    } else if (slideInfo.getHomePageSlideJumpType() == 6) {
                        if (UserSession.getInstance().isLoggedIn()) {
                            PageNavigator.openNothing(getContext());
                        } else {
                            PageNavigator.openLogin(getContext());
                        }
                    }
                }
            });
            // banner设置方法全部调用完毕时最后调用
            banner.start();
        }

    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.banner_index_header_layout, this, true);
        banner = (Banner) findViewById(R.id.banner);
    }

    public void releaseBanner() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private class BannerImageLoader implements ImageLoaderInterface {
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            // Views that are not ImageViews are skipped. path is cast to String, which matches the
            // URL list that setDatas passes in.
            if (imageView instanceof ImageView) {
                ImageView iv = (ImageView) imageView;
                // FIT_XY here overrides the CENTER_INSIDE set in createImageView, so the image is
                // stretched to fill its slot.
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.loadUrl(iv,getContext(), (String) path);
            }
        }

        @Override
        public ImageView createImageView(Context context) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return imageView;
        }
    }

    public void setDatas(List<HomePageSlideInfo> slideInfoList) {
        this.slideList = slideInfoList;

        if (slideInfoList != null && slideInfoList.size() > 0) {
            List<String> images = new ArrayList<>();
            // titles stays empty. startBanner accepts it, but only the images reach the banner.
            List<String> titles = new ArrayList<>();

            for(HomePageSlideInfo slide:slideInfoList){
                images.add(slide.getHomePageSlideImageUrl());
            }

            startBanner(images, titles);
        }else{
            // This only hides the view. A later non-empty call starts the banner but leaves making
            // the view visible to the caller, as HomeHeaderView does.
            setVisibility(GONE);
        }

    }

    public void setImageUrls(List<String> images) {


    }

}
