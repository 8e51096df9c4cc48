/*
 * Shows a drug store screen as a two-column grid: a full-width banner header, product cells, and,
 * when the server sets showMore to 1, a trailing "more" cell, all filled from one server fetch.
 * onCreateView builds the views once, fetches the list while it is empty and checks login; with no
 * stored user it shows a login prompt and, after a delay, opens the login screen through the
 * Handler. The fetch sets showMoreMode, which both the adapter's footer test and the click
 * listener read, so clicks route either to a detail screen or to the full list. Otto events,
 * subscribed from onCreate to onDestroy, update userInfo and reload the list or show the prompt.
 */
package com.valderel.asthma.fragment;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.GetDrugData;
import com.valderel.asthma.beans.GetDrugListData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.ui.DevDetailsActivity;
import com.valderel.asthma.ui.DrugDetailsActivity;
import com.valderel.asthma.ui.LoginActivity;
import com.valderel.asthma.ui.MoreDrugActivity;
import com.valderel.asthma.ui.MyOrderSelectActivity;
import com.valderel.asthma.ui.PersonalCenterActivity;
import com.valderel.asthma.util.ActivityNavigator;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ScreenUtils;
import com.valderel.asthma.view.DrugStoreDashedLineView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DrugStoreFragment extends BaseFragment implements View.OnClickListener {
    private ActivityNavigator navigator;
    private RecyclerView recyclerView;
    private DrugStoreAdapter adapter;
    private TextView titleView;
    private EventPost eventPost;
    private View loginLayout;
    private String userId;
    /**
     * Set once the handler has opened the login screen; onCreateView then skips checkLogin so a
     * recreated view does not schedule a second redirect.
     */
    private boolean loginRedirected = false;
    /**
     * Filled in initViews; if it is still 0 at bind time the goods cells fall back to 952.
     */
    private int screenWidth = 0;
    /**
     * 1 means the last list entry is a footer placeholder; any other parsed value gives no footer.
     */
    private int showMoreMode = 0;
    /**
     * The list last handed to the adapter; onCreateView fetches again only while it is empty.
     */
    private List<GetDrugListData> drugList = new ArrayList<>();
    /**
     * Message 0 is sent by the delayed runnable in checkLogin and opens the login screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loginRedirected = true;
                navigator.startActivity(LoginActivity.class);
                // getActivity() can return null once the fragment is detached, so the transition
                // call is guarded rather than allowed to crash the message loop.
                try {
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Position 0 is always the header (view type 0), the last position is the footer (type 2) only
     * in showMoreMode 1, and every other position is a product cell (type 1).
     */
    public class DrugStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnItemClickListener listener;
        private Typeface typeface;

        private void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        private class HeadViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout rightText;
            private ImageView mainImage;
            private TextView nameView;
            private TextView detailView;
            private TextView priceView;
            private TextView oldPriceView;

            private HeadViewHolder(View view) {
                super(view);
                rightText = (LinearLayout) view.findViewById(R.id.right_text);
                mainImage = (ImageView) view.findViewById(R.id.main_iv);
                nameView = (TextView) view.findViewById(R.id.name);
                detailView = (TextView) view.findViewById(R.id.detail);
                priceView = (TextView) view.findViewById(R.id.price);
                oldPriceView = (TextView) view.findViewById(R.id.old_price);
                detailView.setTypeface(typeface);
                priceView.setTypeface(typeface);
                // setFlags replaces all paint flags, so anti-aliasing is set again together with
                // the strike-through.
                oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        }

        private class GoodsViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            ImageView imageView;
            TextView nameView;
            TextView detailView;
            TextView priceView;
            DrugStoreDashedLineView dashedLine;

            private GoodsViewHolder(View view) {
                super(view);
                container = (RelativeLayout) view.findViewById(R.id.rl);
                imageView = (ImageView) view.findViewById(R.id.iv);
                nameView = (TextView) view.findViewById(R.id.name);
                detailView = (TextView) view.findViewById(R.id.detail);
                priceView = (TextView) view.findViewById(R.id.price);
                dashedLine = (DrugStoreDashedLineView) view.findViewById(R.id.dashed_line);
                detailView.setTypeface(typeface);
                priceView.setTypeface(typeface);
            }
        }

        private class FootViewHolder extends RecyclerView.ViewHolder {
            ImageView moreIcon;
            DrugStoreDashedLineView dashedLine;

            private FootViewHolder(View view) {
                super(view);
                moreIcon = (ImageView) view.findViewById(R.id.iv_more);
                dashedLine = (DrugStoreDashedLineView) view.findViewById(R.id.dashed_line);
            }
        }

        /**
         * Replaced only through setData; a null argument is ignored and the previous list stays
         * shown.
         */
        private ArrayList<GetDrugListData> data;

        private void setData(ArrayList<GetDrugListData> data) {
            if (data == null) {
                return;
            }
            this.data = data;
            notifyDataSetChanged();
        }

        private boolean isHeader(int pos) {
            return pos == 0;
        }

        // The last entry is the "more" footer only when the server asks for it
        private boolean isFooter(int pos) {
            return pos == data.size() - 1 && showMoreMode == 1;
        }

        @Override
        public int getItemCount() {
            // The count includes the header entry and, in showMoreMode 1, the footer placeholder.
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return 0;
            } else if (isFooter(position)) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // RecyclerView passes the view type here, not a position, so 0, 1 and 2 match
            // getItemViewType.
            if (position == 0) {
                return new HeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drug_store_grid_item_head, null));
            } else if (position == 2) {
                return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drug_store_grid_item_foot, null));
            } else {
                return new GoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drug_store_grid_item, null));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // For the footer this is an empty placeholder, and the header may be one too when the
            // server sent no banner.
            final GetDrugListData item = data.get(position);
            if (isHeader(position)) {
                final HeadViewHolder holder1 = (HeadViewHolder) holder;
                if (item == null) {
                    return;
                }
                // An empty placeholder header has no imgUrl, so no image is loaded, but its click
                // listener is still set below.
                holder1.rightText.setVisibility(View.GONE);
                String url = item.imgUrl;
                if (!TextUtils.isEmpty(url)) {
                    // The banner is stretched to the full screen width with wrapped height, and
                    // its height is capped at that width.
                    int width = ScreenUtils.getScreenWidth(getActivity());
                    ViewGroup.LayoutParams params = holder1.mainImage.getLayoutParams();
                    params.width = width;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder1.mainImage.setLayoutParams(params);
                    holder1.mainImage.setMaxWidth(width);
                    holder1.mainImage.setMaxHeight(width);
                    com.squareup.picasso.Picasso.with(context).load(url).into(holder1.mainImage);
                }
                holder1.mainImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The item count is passed so the listener can tell whether the tapped
                            // position is the last one.
                            listener.onItemClick(getItemCount(), position, item);
                        }
                    }
                });
            } else if (isFooter(position)) {
                FootViewHolder holder1 = (FootViewHolder) holder;
                holder1.moreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(getItemCount(), position, item);
                        }
                    }
                });
                // With the header at position 0, odd positions sit in the left column and even
                // ones in the right, so only left cells draw the dashed divider; the footer
                // follows the same rule.
                if (position % 2 == 0) {
                    holder1.dashedLine.setVisibility(View.GONE);
                } else {
                    holder1.dashedLine.setVisibility(View.VISIBLE);
                }
            } else {
                GoodsViewHolder holder1 = (GoodsViewHolder) holder;
                if (item == null) {
                    return;
                }
                if (!TextUtils.isEmpty(item.imgUrl)) {
                    // Fallback for the case where the screen width was never read.
                    if (screenWidth == 0) {
                        screenWidth = 952;
                    }
                    // Two columns, image kept at a 332:238 aspect ratio
                    ViewGroup.LayoutParams params = holder1.imageView.getLayoutParams();
                    // Example: screenWidth 1080 gives width 540 and height 540 * 238 / 332 = 387
                    // in integer arithmetic.
                    params.width = screenWidth / 2;
                    params.height = params.width * 238 / 332;
                    holder1.imageView.setLayoutParams(params);
                    com.squareup.picasso.Picasso.with(context).load(item.imgUrl).into(holder1.imageView);
                } else {
                    // Holders are recycled, so any pending load is cancelled and the old image
                    // cleared; otherwise a product without an image would show a previous
                    // product's picture.
                    com.squareup.picasso.Picasso.with(context).cancelRequest(holder1.imageView);
                    holder1.imageView.setImageDrawable(null);
                }
                if (!TextUtils.isEmpty(item.prdName)) {
                    holder1.nameView.setText(item.prdName);
                } else {
                    // Texts are cleared for the same recycling reason.
                    holder1.nameView.setText("");
                }
                if (!TextUtils.isEmpty(item.prdSubname)) {
                    holder1.detailView.setText(item.prdSubname);
                } else {
                    holder1.detailView.setText("");
                }
                if (!TextUtils.isEmpty(item.prdPrice)) {
                    // The price string goes through CommonUtils.centsToDecimal before display.
                    holder1.priceView.setText(CommonUtils.centsToDecimal(item.prdPrice));
                } else {
                    holder1.priceView.setText("");
                }
                holder1.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(getItemCount(), position, item);
                        }
                    }
                });
                if (position % 2 == 0) {
                    holder1.dashedLine.setVisibility(View.GONE);
                } else {
                    holder1.dashedLine.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The font is loaded from assets once per adapter; getActivity() must already be attached,
         * as it is when initViews runs from onCreateView.
         */
        private DrugStoreAdapter(ArrayList<GetDrugListData> data) {
            this.data = data;
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/text_otf.otf");
        }
    }

    public interface OnItemClickListener {
        /**
         * size is the adapter's item count, used to recognise the last (footer) position.
         */
        void onItemClick(int size, int position, GetDrugListData item);
    }

    /**
     * Builds the adapter list as one header entry, then all products, then an optional footer
     * placeholder. Example: 3 banners, 5 products and showMoreMode 1 give 1 + 5 + 1 = 7 entries,
     * with the first banner at 0 and the footer at 6; only the first banner is ever shown.
     */
    private void showDrugList(GetDrugData data, int showMoreMode) {
        ArrayList<GetDrugListData> dataList = new ArrayList<>();
        ArrayList<GetDrugListData> heads = data.bannerList;
        if (heads != null && heads.size() > 0) {
            dataList.add(heads.get(0));
        } else {
            // An empty entry keeps position 0 reserved for the header, so products always start at
            // position 1.
            dataList.add(new GetDrugListData());
        }
        ArrayList<GetDrugListData> items = data.dataList;
        if (items != null && items.size() > 0) {
            dataList.addAll(items);
        }
        // Placeholder entry for the "more" footer
        if (showMoreMode == 1) {
            dataList.add(new GetDrugListData());
        }
        // Keeping the list here stops onCreateView from fetching again when the view is recreated.
        drugList = dataList;
        adapter.setData(dataList);
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_rv);
        titleView = (TextView) rootView.findViewById(R.id.title_left);
        titleView.setOnClickListener(this);
        rootView.findViewById(R.id.title_right).setOnClickListener(this);
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        // Starts with an empty list so getItemCount has a list to measure before the fetch
        // returns.
        adapter = new DrugStoreAdapter(new ArrayList<GetDrugListData>());
        recyclerView.setAdapter(adapter);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // The header spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header takes both columns; products and the footer take one each.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int size, int position, GetDrugListData item) {
                // In mode 0 every tap opens a detail screen: prdChannel "1" opens
                // DrugDetailsActivity with the name and redirect URL, anything else opens
                // DevDetailsActivity by id. Header taps take this path with the banner item.
                if (showMoreMode == 0) {
                    String prdChannel = item.prdChannel;
                    if (!TextUtils.isEmpty(prdChannel) && prdChannel.equals("1")) {
                        DrugDetailsActivity.start(getActivity(), item.prdName, item.redirectUrl);
                    } else {
                        DevDetailsActivity.start(getActivity(), item.id);
                    }
                } else {
                    // In mode 1 the last position is the footer and opens MoreDrugActivity; the
                    // position != 0 check keeps a lone header from being taken for the footer.
                    if (position != 0 && position == size - 1) {
                        launchActivity(MoreDrugActivity.class);
                    } else {
                        String prdChannel = item.prdChannel;
                        if (!TextUtils.isEmpty(prdChannel) && prdChannel.equals("1")) {
                            DrugDetailsActivity.start(getActivity(), item.prdName, item.redirectUrl);
                        } else {
                            DevDetailsActivity.start(getActivity(), item.id);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the request even with no logged-in user, using whatever userId was last set (null at
     * first); the loading indicator is only shown when a user exists.
     */
    private void loadDrugData() {
        if (userInfo != null) {
            showLoading();
            userId = userInfo.getUserId();
        }
        com.orhanobut.logger.Logger.d("mUserId is " + userId);
        ApiClient.getInstance(getActivity()).fetchDrug("1", "", userId, new retrofit2.Callback<GetDrugData>() {
            @Override
            public void onResponse(retrofit2.Call<GetDrugData> call, retrofit2.Response<GetDrugData> response) {
                if (response.isSuccessful()) {
                    GetDrugData rsp = response.body();
                    int errorCode = Integer.valueOf(rsp.errorCode);
                    // A non-zero errorCode leaves the current list and showMoreMode unchanged.
                    if (errorCode == 0) {
                        // showMoreMode is set before showDrugList so the adapter's footer test
                        // already sees the new mode when notifyDataSetChanged rebinds.
                        showMoreMode = CommonUtils.parseInt(rsp.showMore);
                        showDrugList(rsp, showMoreMode);
                    }
                }
                // Runs for both successful and unsuccessful HTTP responses, so the indicator never
                // stays up after a reply.
                hideLoading();
            }

            @Override
            public void onFailure(retrofit2.Call<GetDrugData> call, Throwable e) {
                hideLoading();
                showToastRes(R.string.network_error_text);
            }
        });
    }

    /**
     * With no user, shows the prompt and posts a runnable that, after
     * ActivityNavigator.defaultCode milliseconds, sends message 0 to open the login screen;
     * tapping the prompt text cancels that pending message.
     */
    private void checkLogin() {
        if (userInfo == null) {
            showLoginTips("登录");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, ActivityNavigator.defaultCode);
        } else {
            hideLoginTips();
        }
    }

    private void hideLoginTips() {
        if (loginLayout != null) {
            loginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The ViewStub is inflated on the first call only; later calls just make the inflated layout
     * visible again. If the stub is absent, nothing is shown.
     */
    private void showLoginTips(String tip) {
        if (loginLayout != null) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.activity_drug_login);
            if (stub != null) {
                loginLayout = stub.inflate();
                TextView loginTipsText = (TextView) loginLayout.findViewById(R.id.login_tips_text);
                loginTipsText.setOnClickListener(this);
                // Renders a fixed prefix in white followed by the given tip in blue.
                loginTipsText.setText(Html.fromHtml("<font color='#ffffff'>请</font>" + "<font color='#07A3FF'>" + tip + "</font>"));
                RelativeLayout loginTipsRelative = (RelativeLayout) loginLayout.findViewById(R.id.login_tips_relative);
                loginTipsRelative.setOnClickListener(this);
                // Disabled, so the surrounding layout does not react to taps and only the text
                // opens login.
                loginTipsRelative.setEnabled(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so inflation and initViews happen only once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_drug_store, null);
            navigator = new ActivityNavigator(context);
            initViews();
        }
        // Fetches only while no list has been shown yet.
        if (drugList == null || drugList.size() < 1) {
            loadDrugData();
        }
        if (!loginRedirected) {
            checkLogin();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                launchActivity(PersonalCenterActivity.class);
                break;
            case R.id.title_right:
                launchActivity(MyOrderSelectActivity.class);
                break;
            case R.id.login_tips_text:
                // Drops the pending delayed redirect first, so login is not opened twice.
                handler.removeCallbacksAndMessages(null);
                navigator.startActivity(LoginActivity.class);
                try {
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void exitsLogin(ExitLoginOtto exitLoginEvent) {
        userInfo = null;
        showLoginTips("登录");
    }

    @com.squareup.otto.Subscribe
    public void loginStatus(UserInfoDbModel userInfoDbModel) {
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        hideLoginTips();
        loadDrugData();
    }

    @com.squareup.otto.Subscribe
    public void modifiyUserEvent(ModifyUserOtto modifyUserEvent) {
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventPost = new EventPost();
        // Registered in onCreate rather than with the view, so login events still arrive while the
        // view is torn down; onDestroy unregisters.
        eventPost.busRegister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending redirect so it cannot fire on a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        eventPost.busUnregister(this);
    }
}
