package com.branera.habitpd.ui.home;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns drag gestures on the habit list into onItemMove calls on the listener; swiping is off.
 */
public class HabitItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private OnItemMoveListener mItemMoveListener;
    public HabitItemTouchHelperCallback(OnItemMoveListener mItemMoveListener) {
        this.mItemMoveListener = mItemMoveListener;
    }

    // 이러한 상호작용이 발생할 방향 -> 드래그앤드롭을 처리할 수 있는 첫 번재 매개변수인
    // dragFlags => 상하로 드래깅 가능하도록 설정
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Zero swipe flags mean the item never swipes, so onSwiped is never reached.
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // 아이템 이동 순서를 리스너에 알려주기
        mItemMoveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so the drag carries on from
        // the target position.
        return true;
    }

    // 드래그앤드롭만 사용하기 때문에 사용하지 않음
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) { }

    // 인터페이스 사용해서 아이템 이동 순서 변경시 작동할 자식 클래스 메소드 미리 선언
    public interface OnItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);
    }
}
