/*
 * Lets the user choose a target folder and hands it back to the caller. Rows are the custom folder
 * names from FILE_XIAO_customMemuArr.json, with a fixed "我的收藏" entry added at position 0 and a
 * fixed "新建文件夹" entry at the end. Tapping a folder returns its name in the "category" extra with
 * RESULT_OK and finishes. Tapping the last row or the navigation-bar button opens a naming dialog,
 * and long-pressing any row but the two fixed ones offers deletion. Creating and deleting a folder
 * update both FILE_XIAO_customMemuArr.json and FILE_XIAO_sortedMineMemuArr.json.
 */
package com.telvivia.bizhi1.pub.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HUAN_PubMoveActivity extends HUAN_PublicActivity implements View.OnClickListener {
  @BindView(R.id.rv_chapter)
  RecyclerView rv_chapter;
  /**
   * Its data holds the fixed first entry, the folder names, and then the fixed last entry;
   * creation and deletion both keep that layout.
   */
  private XiaoMoveListAdapter listAdapter;
  /**
   * Doubles as a marker: onClick acts only for this view, and the last list row calls
   * onClick(createBtn) to open the same dialog.
   */
  public Button createBtn;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleBtn.setText(HUAN_AbStrUtil.l10n("选择目标文件夹"));
    getIntent().getStringExtra("category");
    String checkedArrString = getIntent().getStringExtra("checkStr");
    if (checkedArrString != null) {
      List checkedArr = new Gson().fromJson(checkedArrString, new TypeToken<List<Map>>(){}.getType());
      System.out.println("checkedArr1:" + checkedArr.size());
    }
    // The two fixed rows exist only in this in-memory list; the file holds only user folders.
    List customMemuArr = HUAN_F.toList(HUAN_F.read("FILE_XIAO_customMemuArr.json"));
    customMemuArr.add(0, "我的收藏");
    customMemuArr.add("新建文件夹");
    createBtn = new Button(this);
    // Placed at WIDTH(naviView) - 110 with width 100, leaving a 10-unit gap at the right edge.
    naviView.addView(createBtn, HUAN_D.FRAME(HUAN_D.WIDTH(naviView) - 110, 0, 100, 44));
    createBtn.setBackgroundColor(Color.TRANSPARENT);
    createBtn.setTextColor(getResources().getColor(R.color.DoderBlue));
    createBtn.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);//文字末端对齐。
    createBtn.setText(HUAN_AbStrUtil.l10n("新建"));
    createBtn.setOnClickListener(this);
    // 添加主View
    ViewGroup contentView = (ViewGroup) View.inflate(this, R.layout.activity_xiao_move, null);
    selfview.addView(contentView, HUAN_D.FRAME(0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)));

    // Bound only after the inflated layout is added to selfview, so rv_chapter can be found; the
    // null check prevents a second bind.
    if (mUnBinder == null) {// 解绑（绑定）
      mUnBinder = ButterKnife.bind(this);
    }
    StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
      @Override
      public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        try {
          super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        } catch (Exception e) {//忽略预取时的异常
          e.printStackTrace();
        }
      }
    };

    manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//防止内部item跳动
    rv_chapter.setLayoutManager(manager);
    DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    decoration.setDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.default_line_gray)));
    rv_chapter.addItemDecoration(decoration);

    listAdapter = new XiaoMoveListAdapter(customMemuArr);
    listAdapter.onAttachedToRecyclerView(rv_chapter);
    rv_chapter.setAdapter(listAdapter);
    listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The last row is the "new folder" entry, e.g. with 4 rows position 3 opens the dialog
        // instead of returning a category.
        if (position == adapter.getData().size() - 1) {
          onClick(createBtn);//称为代理
          return;
        }

        // Position 0, the fixed first entry, is returned like any other folder name.
        String thisCategory = (String) adapter.getData().get(position);
        Intent intent = new Intent();
        intent.putExtra("category", thisCategory);
        HUAN_PubMoveActivity.this.setResult(Activity.RESULT_OK, intent);
        HUAN_PubMoveActivity.this.finish();
      }
    });
    listAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
      @Override public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // The fixed first and last rows cannot be deleted; returning true still consumes the long
        // press.
        if (position == 0 || position == adapter.getData().size() - 1) {
          return true;
        };
        String theCategory = (String) adapter.getData().get(position);
        new AlertDialog.Builder(HUAN_PubMoveActivity.this)
          .setTitle(HUAN_AbStrUtil.l10n("是否删除？"))
          .setNegativeButton(
            HUAN_AbStrUtil.l10n("取消"), new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
              }
            })
          .setPositiveButton(
            HUAN_AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                // 从sortedMineMemuArr中删除
                List sortedMineArr = HUAN_F.toList(HUAN_F.read("FILE_XIAO_sortedMineMemuArr.json"));
                // Both files are re-read here, so the removal works on the stored lists rather
                // than the adapter's rows; remove(Object) drops only the first equal name.
                sortedMineArr.remove(theCategory);
                HUAN_F.write("FILE_XIAO_sortedMineMemuArr.json", sortedMineArr);
                // 删除categary
                String categoryFile = String.format("FILE_XIAO_MINE_CATEGORY_%s_Arr.json", theCategory);
                // For a folder named A this deletes FILE_XIAO_MINE_CATEGORY_A_Arr.json.
                HUAN_F.rm(categoryFile);
                // 从customMenuArr中删除
                List customMemuArr = HUAN_F.toList(HUAN_F.read("FILE_XIAO_customMemuArr.json"));
                customMemuArr.remove(theCategory);
                HUAN_F.write("FILE_XIAO_customMemuArr.json", customMemuArr);
                // 显示
                customMemuArr.add(0, "我的收藏");
                customMemuArr.add("新建文件夹");
                adapter.setNewData(customMemuArr);
              }
            }
          )
          .show();
        return true;
      }
    });

  }

  @Override
  public void finish() {
    super.finish();
  }

  @Override public void onClick(View view) {
    if (view == createBtn) {
      final EditText editText = new EditText(HUAN_PubMoveActivity.this);
      new AlertDialog.Builder(HUAN_PubMoveActivity.this)
        .setView(editText)//输入的文件夹
        .setTitle(HUAN_AbStrUtil.l10n("新建文件夹"))
        .setPositiveButton(
          HUAN_AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              // The duplicate check looks at the sorted-list file, not at the adapter rows; on a
              // match the toast is shown and nothing is written.
              String text = editText.getText().toString();
              // 1. 刷新dataArr
              List sortedMineArr = HUAN_F.toList(HUAN_F.read("FILE_XIAO_sortedMineMemuArr.json"));
              if (sortedMineArr.contains(text)) {
                Toast.makeText(HUAN_PubMoveActivity.this, HUAN_AbStrUtil.l10n("已经有此文件夹"), Toast.LENGTH_SHORT).show();
                return;
              }
              // An empty name adds nothing, yet the sorted list is still written back unchanged.
              if (HUAN_F.len(text) > 0) sortedMineArr.add(text);
              HUAN_F.write("FILE_XIAO_sortedMineMemuArr.json", sortedMineArr);
              // 2. 刷新UI
              if (HUAN_F.len(text) > 0) {
                // Inserts before the fixed last row, e.g. [fav, A, new] becomes [fav, A, B, new].
                listAdapter.getData().add(listAdapter.getData().size() - 1, text);
                listAdapter.notifyDataSetChanged();
                // 3. 写入File
                List customMemuArr = new ArrayList<>();
                // Copies the rows and drops both fixed ends, so [fav, A, B, new] is saved as [A,
                // B].
                customMemuArr.addAll(listAdapter.getData());
                customMemuArr.remove(customMemuArr.size() - 1);//skip the last one
                customMemuArr.remove(0);//skip the first one
                HUAN_F.write("FILE_XIAO_customMemuArr.json", customMemuArr);
              }

            }
          }
        )
        .setNegativeButton(HUAN_AbStrUtil.l10n("取消"), null)
        .show();
    }
  }

  /**
   * Rows are plain folder-name strings; each one, fixed entries included, is shown through
   * HUAN_AbStrUtil.l10n.
   */
  class XiaoMoveListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public XiaoMoveListAdapter(@Nullable List<String> data) {
      super(R.layout.adapter_xiao_move_list_item, data);
    }

    @Override protected void convert(BaseViewHolder helper, String category) {
      TextView categoryTv = (TextView) helper.getView(R.id.huan2_tv_title);
      categoryTv.setText(HUAN_AbStrUtil.l10n(category));
    }
  }

}
