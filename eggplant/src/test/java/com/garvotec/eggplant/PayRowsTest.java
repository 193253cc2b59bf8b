/*
 * Checks how the wallet, pay-way and recharge-record adapters bind entities into rows. Each test
 * builds entities from lenient JSON text with entities, hands them to setNewData, and reads the
 * row views back through show. Picture fields point at images from picture, and waitForPicture
 * waits until they load.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import com.garvotec.eggplant.adapter.PayWayListAdapter;
import com.garvotec.eggplant.adapter.RechangeRecordListAdapter;
import com.garvotec.eggplant.adapter.WalletAdapter;
import com.garvotec.eggplant.model.entity.PayProductEntity;
import com.garvotec.eggplant.model.entity.RechangeRecordEntity;

import org.junit.Test;

import java.util.List;

public class PayRowsTest extends RowsTest {

    @Test
    public void walletShowsProductsThenTheFixedLastTile() {
        WalletAdapter adapter = new WalletAdapter();
        // Three products are given, but the third row must be the fixed tile. The adapter
        // therefore shows two products and then the tile, and the product titled never shown is
        // not drawn.
        adapter.setNewData(entities(PayProductEntity.class, "[{title:'60金币',amount:'6',icon:'" + picture("cover_a.png")
                + "',selected:true},{title:'300金币',amount:'30',icon:'" + picture("cover_b.png")
                + "'},{title:'never shown',amount:'98'}]"));
        List<View> rows = show(adapter);
        // Both product rows show the coin box and hide the tile's state text, and each loads its
        // icon.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, rows.get(i).findViewById(R.id.ll_state).getVisibility());
            assertEquals(View.GONE, rows.get(i).findViewById(R.id.tv_state).getVisibility());
            waitForPicture(rows.get(i), R.id.iv_icon);
        }
        assertEquals("60金币", text(rows.get(0), R.id.tv_title));
        // An amount of '6' is shown with a yen sign in front, as "¥6".
        assertEquals("¥6", text(rows.get(0), R.id.tv_price));
        // selected:true gives the checked border; the second product has no selected field and
        // gets the normal one.
        assertEquals(R.drawable.shape_coin_border_checked, backgroundRes(rows.get(0).findViewById(R.id.ll_state)));
        assertEquals("¥30", text(rows.get(1), R.id.tv_price));
        assertEquals(R.drawable.shape_coin_border_normal, backgroundRes(rows.get(1).findViewById(R.id.ll_state)));

        // The tile has an empty title, its own text, a fixed mipmap icon and the normal border on
        // tv_state, while ll_state is hidden.
        View last = rows.get(2);
        assertEquals("", text(last, R.id.tv_title));
        assertEquals("更多优惠敬请期待", text(last, R.id.tv_price));
        assertEquals(R.mipmap.img_vip_tu_4, drawableRes(last.findViewById(R.id.iv_icon)));
        assertEquals(View.GONE, last.findViewById(R.id.ll_state).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.tv_state).getVisibility());
        assertEquals(R.drawable.shape_coin_border_normal, backgroundRes(last.findViewById(R.id.tv_state)));
    }

    @Test
    public void payWaysShowTheirIconAndTheCheckedOne() {
        PayWayListAdapter adapter = new PayWayListAdapter();
        adapter.setNewData(entities(PayProductEntity.PayTypeEntity.class, "[{icon:'" + picture("cover_a.png")
                + "'},{icon:'" + picture("cover_c.png") + "',checked:true}]"));
        List<View> rows = show(adapter);
        // The checked mark is the view's background, not its image. The first pay way has no
        // checked field and shows the default mark; the second has checked:true and shows the
        // selected mark.
        assertEquals(R.mipmap.ic_pay_default, backgroundRes(rows.get(0).findViewById(R.id.iv_checked)));
        assertEquals(R.mipmap.ic_pay_selected, backgroundRes(rows.get(1).findViewById(R.id.iv_checked)));
        waitForPicture(rows.get(0), R.id.iv_pay);
        waitForPicture(rows.get(1), R.id.iv_pay);
    }

    @Test
    public void rechargeRecordsShowTheOrder() {
        RechangeRecordListAdapter adapter = new RechangeRecordListAdapter();
        adapter.setNewData(entities(RechangeRecordEntity.class, "[{orderNumber:'20240305001',orderState:'已支付',"
                + "orderAddTime:'2024-03-05 14:30',orderCash:'¥6'},{orderNumber:'20240306002',orderState:'未支付',"
                + "orderAddTime:'2024-03-06 09:00',orderCash:'¥30'}]"));
        List<View> rows = show(adapter);
        // The order number gets a label in front. State, time and cash show exactly as given, and
        // the cash text already holds its yen sign.
        assertEquals("订单号：20240305001", text(rows.get(0), R.id.tv_number));
        assertEquals("已支付", text(rows.get(0), R.id.tv_state));
        assertEquals("2024-03-05 14:30", text(rows.get(0), R.id.tv_time));
        assertEquals("¥6", text(rows.get(0), R.id.tv_cash));
        assertEquals("订单号：20240306002", text(rows.get(1), R.id.tv_number));
        assertEquals("未支付", text(rows.get(1), R.id.tv_state));
        assertEquals("¥30", text(rows.get(1), R.id.tv_cash));
    }
}
