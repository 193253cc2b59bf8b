/*
 * Builds a settings screen as a ListView inside a FrameLayout made in code, where each row is
 * bound and handled by its localized title text. initViewAndData assembles the rows, TableAdapter
 * draws a title, an optional detail text and an optional switch for each row, and the item click
 * listener and the adapter's switch handler send each title to an activity, a dialog, a network
 * request or a stored setting. A cache size is counted on a background thread on every resume,
 * saved to SharedPreferences and read back when the cache row is bound; clearing deletes the same
 * matching entries and then counts again. One HUAN_DataRequest field serves both the share and the
 * version-check actions, so starting either cancels a pending one, and the view's destruction
 * cancels it too.
 */
package com.telvivia.bizhi1.pub.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.HUAN_App;
import com.telvivia.bizhi1.chat.HUAN_ListViewChatActivity;
import com.telvivia.bizhi1.pub.activity.HUAN_CommonQAActivity;
import com.telvivia.bizhi1.pub.activity.HUAN_PasswordSetActivity;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_Config;
import com.telvivia.bizhi1.pub.utils.HUAN_SharedPreferencesUtils;
import com.telvivia.bizhi1.you.activity.HUAN_YouSettingStopPlayChapterActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouSettingStopPlayTimeActivity;
import com.example.guard.HUAN_ABC;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUAN_PubMoreFragment extends HUAN_PublicFragment {

    FrameLayout selfview;
    ListView table;
    TableAdapter tableAdapter;
    List<String> settingArrM;
    List<String> netSettingArrM;
    List<String> youSettingArrM;//有声小说的设置
    public boolean isYouSetting = false;
    private boolean isInited = false;
    /**
     * Both countCacheSizeInback and clearCacheInBack pass this as the pattern to HUAN_F.match, so
     * the size shown on the cache row covers the same entries that clearing deletes.
     */
    private String cacheFileReg = "image|logs|data|category|Category|hotKeyArr|moreApp";
    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the fragment;
     * the background threads below post through it to touch the adapter and progress view.
     */
    private Handler mainHandler = new Handler();

    @Override
    protected int getLayout() {
        // Returns 0 because onCreateView builds the root view in code and inflates no layout
        // resource.
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initViewAndData adds the list to selfview, so this root must exist before that method
        // runs.
        selfview = new FrameLayout(getContext());
        selfview.setBackgroundColor(Color.parseColor("#f7f7f7"));
        return selfview;
    }

    @Override
    protected void initViewAndData() {

        // Every title goes through HUAN_AbStrUtil.l10n, and the same call wraps each comparison in
        // getView and in both click handlers. Changing a label here without changing those
        // comparisons leaves the row with no detail, no switch and no action.
        youSettingArrM = Arrays.asList(HUAN_AbStrUtil.l10n("开启定时停止"), HUAN_AbStrUtil.l10n("开启定集停止"), HUAN_AbStrUtil.l10n("自动连续播放"), HUAN_AbStrUtil.l10n("允许线控操作"), HUAN_AbStrUtil.l10n("拔出耳机时暂停播放"));
        settingArrM = new ArrayList<>();
        List arr = Arrays.asList(HUAN_AbStrUtil.l10n("联系客服"), HUAN_AbStrUtil.l10n("常见问题解答"), HUAN_AbStrUtil.l10n("分享此软件"), HUAN_AbStrUtil.l10n("清除缓存"), HUAN_AbStrUtil.l10n("设置密码"), HUAN_AbStrUtil.l10n("检查版本更新"), HUAN_AbStrUtil.l10n("使用繁体字"));
        settingArrM.addAll(arr);
        netSettingArrM = new ArrayList<>();
        // Each "" becomes a blank row that acts as a section gap. A blank title matches no branch,
        // so it shows no detail text, no switch and no click action. With netSettingArrM empty,
        // the list holds 17 rows: 1 + 5 + 1 + 7 + 1 + 0 + 1 + 1.
        List arrM = new ArrayList<>();
        arrM.add("");
        arrM.addAll(youSettingArrM);
        arrM.add("");
        arrM.addAll(settingArrM);
        arrM.add("");
        arrM.addAll(netSettingArrM);
        arrM.add("");
        arrM.add("");

        tableAdapter = new TableAdapter(arrM, getContext());

        table = new ListView(getContext());
        table.setDividerHeight(0);
        table.setAdapter(tableAdapter);
        selfview.addView(table, HUAN_D.FRAME(0, 0, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN() - HUAN_D.HEIGHT_TABBAR));

        table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title is read back from the tapped row's ViewHolder, not from the list data,
                // so dispatch matches the text getView last bound. Blank spacer rows match no
                // branch and do nothing.
                ViewHolder cell = (ViewHolder) view.getTag();
                String title = cell.titleView.getText().toString();
                HUAN_F.log(title);

                if (title.equals(HUAN_AbStrUtil.l10n("开启定时停止"))) {
                    Intent intent = new Intent(getContext(), HUAN_YouSettingStopPlayTimeActivity.class);
                    startActivity(intent);

                } else if (title.equals(HUAN_AbStrUtil.l10n("开启定集停止"))) {
                    Intent intent = new Intent(getContext(), HUAN_YouSettingStopPlayChapterActivity.class);
                    startActivity(intent);

                } else if (title.equals(HUAN_AbStrUtil.l10n("联系客服"))) {
                    Intent intent = new Intent(getContext(), HUAN_ListViewChatActivity.class);
                    startActivity(intent);

                }else if (title.equals(HUAN_AbStrUtil.l10n("常见问题解答"))) {
                    Intent intent = new Intent(getContext(), HUAN_CommonQAActivity.class);
                    startActivity(intent);

                } else if (title.equals(HUAN_AbStrUtil.l10n("分享此软件"))) {
                    // The progress view opens before the request, and finishedBlock closes it.
                    HUAN_App.rootApp.curActivity.showProgressView();
                    // The share and version-check actions share this one field, so a tap on either
                    // cancels the request still pending from the other.
                    if (upgradeRequest != null) {
                        upgradeRequest.cancel();
                        upgradeRequest = null;
                    }

                    upgradeRequest = new HUAN_DataRequest();
                    upgradeRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
                        @Override
                        public void finishedBlock(Map m) {
                            HUAN_App.rootApp.curActivity.dismissProgressView();
                            String text = HUAN_F.getStr(m, "msg");
                            // Only a non-empty msg is copied and announced; an empty reply just
                            // closes the progress view without a message.
                            if (HUAN_F.len(text) > 0) {

                                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Label", text);
                                clipboard.setPrimaryClip(clip);

                                new AlertDialog.Builder(getContext()).setMessage(HUAN_AbStrUtil.l10n("本软件的下载地址已复制粘贴到系统粘贴板里，请到QQ、微信、邮件行平台直接粘贴即可！")).setNegativeButton(HUAN_AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                            }
                        }
                    };

                    Map m = new HashMap();
                    // The isShare flag is what sets this call apart from the version check, which
                    // calls upgrade with null.
                    m.put("isShare", "1");
                    upgradeRequest.upgrade(m);


                } else if (title.equals(HUAN_AbStrUtil.l10n("移除广告"))) {
                    // no action for this item

                } else if (title.equals(HUAN_AbStrUtil.l10n("清除缓存"))) {
                    // Nothing is deleted until the positive button is pressed; cancel only closes
                    // the dialog.
                    new AlertDialog.Builder(getContext()).setTitle(HUAN_AbStrUtil.l10n("警告")).setMessage(HUAN_AbStrUtil.l10n("是否要清除缓存?")).setNegativeButton(HUAN_AbStrUtil.l10n("取消"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(HUAN_AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The progress view stays open until clearCacheInBack posts back to
                            // the main thread after its delete loop.
                            HUAN_App.rootApp.curActivity.showProgressView();
                            clearCacheInBack();
                        }
                    }).create().show();


                } else if (title.equals(HUAN_AbStrUtil.l10n("设置密码"))) {
                    Intent intent = new Intent(getContext(), HUAN_PasswordSetActivity.class);
                    startActivity(intent);

                } else if (title.equals(HUAN_AbStrUtil.l10n("检查版本更新"))) {
                    if (upgradeRequest != null) {
                        upgradeRequest.cancel();
                        upgradeRequest = null;
                    }

                    upgradeRequest = new HUAN_DataRequest();
                    upgradeRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
                        @Override
                        public void finishedBlock(Map m) {
                            HUAN_App.rootApp.curActivity.dismissProgressView();
                            String title = HUAN_F.getStr(m, "title");
                            String version = HUAN_F.getStr(m, "version");
                            // A non-empty match of the returned title against the upgrade marker
                            // chooses the two-button upgrade dialog; any other reply shows msg
                            // with a single dismiss button.
                            String match = HUAN_F.match("升级提示", title);
                            if (HUAN_F.len(match) > 0) {
                                String newUrl = HUAN_F.getStr(m, "downloadUrl");
                                new AlertDialog.Builder(getContext()).setTitle(title).setMessage(HUAN_AbStrUtil.l10n(HUAN_F.getStr(m, "msg"))).setNegativeButton(HUAN_AbStrUtil.l10n("取消"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(HUAN_AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming hands downloadUrl to ACTION_VIEW, so
                                        // whichever installed app handles that URI opens it.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(newUrl);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }
                                }).create().show();

                            } else {
                                new AlertDialog.Builder(getContext()).setMessage(HUAN_AbStrUtil.l10n(HUAN_F.getStr(m, "msg"))).setNegativeButton(HUAN_AbStrUtil.l10n("已经是最新版本"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                            }
                        }
                    };

                    upgradeRequest.upgrade(null);

                } else if (title.equals(HUAN_AbStrUtil.l10n("模版切换"))) {
                    // The mode flips between 0 and 1 through 1 - mode: stored 0 offers 1, stored 1
                    // offers 0.
                    int mode = (int) HUAN_SharedPreferencesUtils.getParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_MODE", 0);
                    String message = "当前模版为：" + mode + ",是否切换为：" + (1-mode);
                    new AlertDialog.Builder(getContext()).setMessage(HUAN_AbStrUtil.l10n(message)).setPositiveButton(HUAN_AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HUAN_SharedPreferencesUtils.setParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_MODE", 1-mode);
                            // restart the app after a short delay
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    // The finally block makes killApp run even if the one-second
                                    // sleep is interrupted.
                                    try {
                                        sleep(1000);
                                    } catch (Exception e) {

                                    } finally {
                                        HUAN_App.killApp();
                                    }
                                }
                            }.start();
                        }

                    }).setNegativeButton(HUAN_AbStrUtil.l10n("取消"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Counting on every resume lets the cache row pick up files written since the screen was
        // last shown.
        countCacheSizeInback();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels any pending share or version-check request and drops the reference when the view
        // goes away.
        if (upgradeRequest != null) {
            upgradeRequest.cancel();
            upgradeRequest = null;
        }
    }

    /**
     * Holds at most one pending request; each use cancels and replaces the previous one.
     */
    private HUAN_DataRequest upgradeRequest;


    /**
     * Stored as each row's tag, so getView on a recycled row and the item click listener reach the
     * subviews without searching the view tree.
     */
    static class ViewHolder {
        TextView titleView;
        TextView detailView;
        Switch aSwitch;
        View lineView;
    }

    /**
     * Serves as the list's adapter and as the click listener for every row switch, so switch
     * handling lives next to the binding code that sets each switch's tag.
     */
    class TableAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        private Context mContext;
        private List mData;

        public TableAdapter(List arr, Context aContext) {
            mData = arr;
            mContext = aContext;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * getView reads mData directly, so nothing here relies on getItem; callers get null.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Left empty so that setChecked calls made while binding rows in getView write no
         * settings; changes are handled in onClick, which runs only on user taps.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }

        @Override
        public void onClick(final View v) {
            // The class-name check guards the cast below; switches are the only views given this
            // listener in getView.
            if (v.getClass().getSimpleName().contains("Switch")) {
                final Switch aSwitch = (Switch) v;
                // The tag is the row title, reset on every bind, so a recycled switch reports the
                // row it currently shows.
                String title = (String) aSwitch.getTag();
                boolean isChecked = aSwitch.isChecked();
                if (title.equals(HUAN_AbStrUtil.l10n("使用繁体字"))) {
                    new AlertDialog.Builder(getContext()).setMessage(HUAN_AbStrUtil.l10n("切换语言将重启APP")).setPositiveButton(HUAN_AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Stores the switch state at confirm time, which is the state the user
                            // toggled it to, then kills the app so the new script takes effect on
                            // restart.
                            HUAN_SharedPreferencesUtils.setParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_USE_FANTI", aSwitch.isChecked());
                            HUAN_App.killApp();
                        }

                    }).setNegativeButton(HUAN_AbStrUtil.l10n("取消"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel flips the switch back. Because onCheckedChanged is empty,
                            // this only restores the display and writes nothing.
                            aSwitch.setChecked(!aSwitch.isChecked());
                        }
                    }).create().show();
                } else if (title.equals(HUAN_AbStrUtil.l10n("自动连续播放"))) {
                    // These three switches write to HUAN_Config at once, with no confirmation
                    // dialog.
                    HUAN_Config.createConfig(mContext).setAutoPlayChapter(isChecked);
                } else if (title.equals(HUAN_AbStrUtil.l10n("允许线控操作"))) {
                    HUAN_Config.createConfig(mContext).setAllowRemoteControl(isChecked);
                } else if (title.equals(HUAN_AbStrUtil.l10n("拔出耳机时暂停播放"))) {
                    HUAN_Config.createConfig(mContext).setStopPlayOnHeadsetPullOut(isChecked);
                }

            }
        }

        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder = null;
            // Subviews are built only for a fresh row; a recycled row reuses the holder from its
            // tag.
            if (view == null) {

                view = new FrameLayout(mContext);

                holder = new ViewHolder();

                {
                    View lineView = new View(mContext);
                    // A one-unit-tall line at the top of every row stands in for separators, since
                    // the list's divider height is 0.
                    lineView.setLayoutParams(HUAN_D.FRAME(0, 0, HUAN_D.WIDTH_SCREEN(), 1));
                    lineView.setBackgroundColor(Color.parseColor("#d8d8d8"));
                    holder.lineView = lineView;
                    ((FrameLayout) view).addView(lineView);
                }

                {
                    TextView titleView = new TextView(mContext);
                    // The title takes the left third of the row, starting 10 in from the edge, and
                    // is 44 tall like the other subviews.
                    titleView.setLayoutParams(HUAN_D.FRAME(10, 0, HUAN_D.WIDTH_SCREEN() / 3, 44));
                    titleView.setGravity(Gravity.CENTER_VERTICAL);
                    holder.titleView = titleView;
                    ((FrameLayout) view).addView(titleView);
                }

                {
                    TextView detailView = new TextView(mContext);
                    // The detail ends 10 short of the right edge: with a screen width of 360, x =
                    // 360 - 120 - 20 = 220 and width = 130, so it spans 220 to 350.
                    detailView.setLayoutParams(HUAN_D.FRAME(HUAN_D.WIDTH_SCREEN() - HUAN_D.WIDTH_SCREEN() / 3 - 20, 0, HUAN_D.WIDTH_SCREEN() / 3 + 10, 44));
                    detailView.setGravity(Gravity.CENTER_VERTICAL);
                    detailView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                    detailView.setTextSize(12);
                    holder.detailView = detailView;
                    ((FrameLayout) view).addView(detailView);
                }

                {
                    Switch aSwitch = new Switch(mContext);
                    aSwitch.setOnCheckedChangeListener(this);
                    aSwitch.setOnClickListener(this);
                    // The switch also ends at width minus 10: with a width of 360 it spans 230 to
                    // 350, overlapping the detail area, which stays empty on switch rows.
                    aSwitch.setLayoutParams(HUAN_D.FRAME(HUAN_D.WIDTH_SCREEN() - HUAN_D.WIDTH_SCREEN() / 3 - 10, 0, HUAN_D.WIDTH_SCREEN() / 3, 44));
                    holder.aSwitch = aSwitch;
                    ((FrameLayout) view).addView(aSwitch);
                }

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String title = HUAN_F.toString(mData.get(position));
            holder.titleView.setText(title);
            // Detail text and colour are reset on every bind because rows are recycled; otherwise
            // a red notice or a cache size would carry over to another row.
            holder.detailView.setText("");
            holder.detailView.setTextColor(Color.parseColor("#000000"));
            if (title.equals(HUAN_AbStrUtil.l10n("清除缓存"))) {
                SharedPreferences sp = HUAN_D.rootApp.getSharedPreferences("MoreFragment", Context.MODE_PRIVATE);
                // Shows "0M" until countCacheSizeInback has stored a value under this key.
                String cacheCountM = sp.getString("cacheSizeMb", "0M");
                holder.detailView.setText(cacheCountM);

            } else if (title.equals(HUAN_AbStrUtil.l10n("检查版本更新"))) {
                boolean hasNewVersion = HUAN_ABC.shared().hasNewVersion;
                if (hasNewVersion) {
                    holder.detailView.setTextColor(Color.parseColor("#ff0000"));
                    // New-version notice is drawn in red; the reset above turns it back to black
                    // when the row is reused.
                    holder.detailView.setText("有新版本了");
                } else {
                    holder.detailView.setText(String.format("V%s", HUAN_ABC.shared().version));
                }

            } else if (title.equals(HUAN_AbStrUtil.l10n("开启定时停止"))) {
                int time = HUAN_Config.createConfig(mContext).stopPlayTime;
                if (time <= 0){
                    holder.detailView.setText("未设置");
                } else {
                    // The arithmetic treats the value as seconds: 5400 gives 1小时30分钟, and 59 gives
                    // 0小时0分钟 since minutes are truncated.
                    String timeDesc = time / 3600 + "小时" + time % 3600 / 60 + "分钟";
                    holder.detailView.setText(timeDesc);
                }
            } else if (title.equals(HUAN_AbStrUtil.l10n("开启定集停止"))) {
                int chapterCount = HUAN_Config.createConfig(mContext).stopPlayChapter;
                // Zero or a negative count means no chapter limit is set.
                if (chapterCount <=0){
                    holder.detailView.setText("未设置");
                } else {
                    String chapterDesc = "播放" + chapterCount + "集之后停止播放";
                    holder.detailView.setText(chapterDesc);
                }
            } else if (title.equals(HUAN_AbStrUtil.l10n("模版切换"))) {
                int mode = (int) HUAN_SharedPreferencesUtils.getParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_MODE", 0);
                String des = "当前模版：" + mode;
                holder.detailView.setText(des);

            }

            // Every row starts with its switch hidden; INVISIBLE keeps the switch in the layout so
            // it can be shown again on rebind.
            holder.aSwitch.setVisibility(View.INVISIBLE);
            // Refreshed on each bind so onClick in this adapter reads the title of the row now
            // shown.
            holder.aSwitch.setTag(title);//标题
            if (title.equals(HUAN_AbStrUtil.l10n("使用繁体字"))) {
                holder.aSwitch.setVisibility(View.VISIBLE);
                // The stored value is cast to Boolean, with false as the default when nothing has
                // been saved.
                boolean isFanti = (Boolean) HUAN_SharedPreferencesUtils.getParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_USE_FANTI", false);
                holder.aSwitch.setChecked(isFanti);
            }else if (title.equals(HUAN_AbStrUtil.l10n("自动连续播放"))) {
                holder.aSwitch.setVisibility(View.VISIBLE);
                holder.aSwitch.setChecked(HUAN_Config.createConfig(mContext).getAutoPlayChapter());
            } else if (title.equals(HUAN_AbStrUtil.l10n("允许线控操作"))) {
                holder.aSwitch.setVisibility(View.VISIBLE);
                holder.aSwitch.setChecked(HUAN_Config.createConfig(mContext).getAllowRemoteControl());
            } else if (title.equals(HUAN_AbStrUtil.l10n("拔出耳机时暂停播放"))) {
                holder.aSwitch.setVisibility(View.VISIBLE);
                holder.aSwitch.setChecked(HUAN_Config.createConfig(mContext).getStopPlayOnHeadsetPullOut());
            }

            return view;

        }

    }

    /**
     * Runs on a new thread so listing files and adding up sizes stay off the main thread; the
     * result reaches the list only through SharedPreferences and a redraw posted back to the main
     * thread.
     */
    private void countCacheSizeInback() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dir = HUAN_F.getFilePathDirectory();
                File file = new File(dir);
                File[] fileArr = file.listFiles();
                long size = 0;
                // Only the top-level entries of the directory are tested against cacheFileReg;
                // each match adds HUAN_F.du of that entry.
                for (File f : fileArr) {
                    String title = f.getName();

                    String matchTitle = HUAN_F.match(cacheFileReg, title);
                    if (HUAN_F.len(matchTitle) > 0) {
                        size += HUAN_F.du(f);
                    }
                }

                // Truncates to tenths of a megabyte before dividing: 3,500,000 bytes gives
                // 35,000,000 / 1024 = 34179, then / 1024 = 33, so sizeMb is 3.3.
                long tenthsOfMb = size * 10 / 1024 / 1024;
                float sizeMb = (float)tenthsOfMb / (float)10.0;

                // Float concatenation always keeps a decimal place, so zero bytes gives "0.0M",
                // not the "0M" default.
                String cacheSize = "" + sizeMb + "M";

                SharedPreferences sp = HUAN_D.rootApp.getSharedPreferences("MoreFragment", Context.MODE_PRIVATE);
                // apply updates the in-memory preferences at once, so the getString in getView
                // sees the new size when the posted redraw runs.
                sp.edit().putString("cacheSizeMb", cacheSize).apply();
                // Adapter changes must happen on the main thread, so the redraw is posted through
                // mainHandler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tableAdapter != null) tableAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    /**
     * Deletes on a new thread; the confirm dialog has already opened the progress view that the
     * final post closes.
     */
    private void clearCacheInBack() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String dir = HUAN_F.getFilePathDirectory();
                File file = new File(dir);
                File[] fileArr = file.listFiles();
                for (File f : fileArr) {
                    String title = f.getName();
                    String matchTitle = HUAN_F.match(cacheFileReg, title);
                    if (HUAN_F.len(matchTitle) > 0) {
                        // The result is only logged; a failed delete does not stop the loop, and
                        // anything left behind shows up in the recount.
                        boolean suc = HUAN_F.rm(f);
                        if (suc) HUAN_F.log("del cache file success:" + title);
                        else HUAN_F.log("del cache file fail:" + title);
                    }
                }

                // HUAN_App.timestampDicM is emptied together with the files, whatever each delete
                // returned.
                HUAN_App.timestampDicM.clear();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HUAN_App.rootApp.curActivity.dismissProgressView();
                        // Recounting starts another background thread and redraws the list, so the
                        // cache row shows what remains after deletion.
                        countCacheSizeInback();
                    }
                });
            }
        }).start();


    }
}
