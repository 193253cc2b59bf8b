package com.garvotec.eggplant.popupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.helper.WaitHelper;
import com.garvotec.eggplant.model.entity.ComicContentEntity;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The price of a paid chapter or post, and its buy button. The purchase goes to the server; when
 * it is paid the listener hears of it and the popup closes, else the server's answer is shown.
 */
public class HistoryPopupWindow extends Dialog {

    public interface PurchaseListener {
        void onPurchased(int priceId, int kamiId);
    }

    private final Activity activity;
    private final TextView tvTitle;
    private final TextView tvPrice;
    private final TextView btnBuy;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ComicContentEntity.PriceBean price;
    private PurchaseListener purchaseListener;
    private int left;
    private int top;

    public HistoryPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.popup_price);
        tvTitle = findViewById(R.id.tvTitle);
        tvPrice = findViewById(R.id.tvPrice);
        btnBuy = findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(v -> buy());
        setOnDismissListener(dialog -> disposables.clear());
    }

    /**
     * Where the popup goes, from the centre of the screen.
     */
    public HistoryPopupWindow setLocation(int left, int top) {
        this.left = left;
        this.top = top;
        return this;
    }

    /**
     * The price paid is the full one, or the VIP price when full is false.
     */
    public HistoryPopupWindow setPrice(ComicContentEntity.PriceBean price, boolean full) {
        this.price = price;
        tvPrice.setText(activity.getString(R.string.price_coins, full ? price.getPrice() : price.getVipPrice()));
        return this;
    }

    public HistoryPopupWindow setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public void setArticleMode(boolean articleMode) {
        btnBuy.setText(articleMode ? R.string.buy_article : R.string.buy_chapter);
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void showPopup() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = left;
        params.y = top;
        getWindow().setAttributes(params);
        show();
    }

    private void buy() {
        final int priceId = price.getId();
        WaitHelper.show(activity);
        Http.getInstance().buy(priceId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Integer>>() {
            @Override
            public void success(Result<Integer> data) {
                purchaseListener.onPurchased(priceId, data.getData());
                dismiss();
            }
        }, true));
    }
}
