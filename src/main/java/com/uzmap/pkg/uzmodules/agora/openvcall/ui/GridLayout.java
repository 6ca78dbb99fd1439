/*
 * Builds a three-column grid of square cells, one for each participant. Each cell is a
 * GridItemLayout that holds a GridItemImage. Rows are made with Utils.splitList and stacked
 * vertically with divider margins. Each cell is stored under its userId through a SoftReference,
 * so getCell can find it later.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

import android.content.Context;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.uzmap.pkg.uzmodules.agora.UserInfos;
import com.uzmap.pkg.uzmodules.agora.openvcall.ResourcesId;
import com.uzmap.pkg.uzmodules.agora.openvcall.Utils;

import java.lang.ref.SoftReference;
import java.util.List;

public class GridLayout extends LinearLayout {
	public static int DIVIDER_HEIGHT = 2;

	private final SparseArray<SoftReference<GridItemLayout>> mCellList = new SparseArray<SoftReference<GridItemLayout>>();

	public GridLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(ResourcesId.color_mo_ad_bg);
	}

	public void setItems(List<UserInfos> items) {
		// A null list, or one with fewer than two users, leaves the layout empty.
		if (items == null || 2 > items.size()) return;
		int screenWidth = ResourcesId.widthPixels;
		int totalParts = items.size();
		// With fewer than nine items, UserInfos.completing is given the shortfall; for example,
		// five items means completing is called with 4. Each short row is treated the same way
		// later, and its size is read again afterwards, so the row width follows what completing
		// leaves.
		if (totalParts < 9) UserInfos.completing(items, 9 - totalParts);

		final int columns = 3;
		// Cells are square; for example, a 1080 px screen gives 360 px cells, and integer division
		// drops any remainder.
		final int itemSize = screenWidth / columns;

		final List<List<UserInfos>> rows = Utils.splitList(items, columns);
		final Context context = getContext();
		for (int i = 0; i < rows.size(); ++i) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(HORIZONTAL);

			List<UserInfos> row = rows.get(i);
			int size = row.size();
			if (size < columns) UserInfos.completing(row, columns - size);
			size = row.size();
			for (int j = 0; j < size; ++j) {
				final UserInfos per = row.get(j);
				GridItemLayout itemLayout = new GridItemLayout(getContext());
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						itemSize, itemSize);
				// Only the middle column gets left and right margins, and these act as the
				// vertical dividers.
				if (j == 1) {
					llp.rightMargin = llp.leftMargin = DIVIDER_HEIGHT;
				}
				itemLayout.setLayoutParams(llp);

				GridItemImage imageLayout = GridItemImage.builder(context, per);
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				imageLayout.setLayoutParams(flp);
				itemLayout.setImageItem(imageLayout);
				line.addView(itemLayout);
				// A duplicate userId overwrites the earlier entry, so getCell returns the cell
				// that was added last.
				mCellList.put(per.userId, new SoftReference<GridItemLayout>(
						itemLayout));
			}

			LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			// Every row, including the first, gets a top margin, and this acts as the horizontal
			// divider.
			flp.topMargin = DIVIDER_HEIGHT;
			line.setLayoutParams(flp);
			addView(line);
		}
	}

	/**
	 * Returns null when the uid is unknown or when the soft reference has been cleared.
	 */
	public GridItemLayout getCell(int uid) {
		SoftReference<GridItemLayout> cell = mCellList.get(uid);
		return cell != null ? cell.get() : null;
	}
}
