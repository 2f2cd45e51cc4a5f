/*
 * Checks two building blocks under Robolectric. The first is how GroupedRecyclerViewAdapter maps
 * flat adapter positions onto groups, each an optional header, its children and an optional
 * footer. The second is that a WeakAsyncTask whose weakly held target is gone runs no post-execute
 * hook. The adapter gets no-op binders and zero layout ids, because only its position arithmetic
 * is exercised.
 */
package com.xiaomi.miui.feedback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseViewHolder;
import com.xiaomi.miui.feedback.ui.recyclerview.GroupStruct;
import com.xiaomi.miui.feedback.ui.recyclerview.GroupedRecyclerViewAdapter;
import com.xiaomi.miui.feedback.ui.util.WeakAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the feedback pages' lists and background loads rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPageRulesTest {

    @Before
    public void setUp() {
        // The returned server is not needed here.
        Phone.setUp();
    }

    @Test
    public void groupsFlattenToHeaderChildrenAndFooter() {
        GroupedRecyclerViewAdapter<GroupStruct> adapter = new GroupedRecyclerViewAdapter<GroupStruct>() {
            @Override
            protected void bindFooter(@NonNull BaseViewHolder holder, int groupIndex) {
            }

            @Override
            protected void bindHeader(@NonNull BaseViewHolder holder, int groupIndex) {
            }

            @Override
            protected void bindChild(@NonNull BaseViewHolder holder, int groupIndex, int childIndex) {
            }

            @Override
            protected int getHeaderLayout() {
                return 0;
            }

            @Override
            protected int getFooterLayout() {
                return 0;
            }

            @Override
            protected int getChildLayout() {
                return 0;
            }
        };
        // [header, 2 children, footer] then [3 children]
        adapter.setItems(Arrays.asList(new GroupStruct(true, true, 2), new GroupStruct(false, false, 3)));

        // Group 0 takes positions 0 to 3 (header 0, children 1 and 2, footer 3) and group 1 takes
        // 4 to 6, giving 7 items. Position 7 is past the end and maps to -1.
        assertEquals(7, adapter.getItemCount());
        assertEquals(4, adapter.getGroupItemCount(0));
        assertEquals(1, adapter.getGroupForPosition(4));
        assertEquals(-1, adapter.getGroupForPosition(7));
        // getChildIndex takes a group and a flat position. Position 1 is group 0's first child (0)
        // and 2 its second (1). Position 6 is group 1's third child (2), since group 1 starts at 4
        // with no header.
        assertEquals(0, adapter.getChildIndex(0, 1));
        assertEquals(1, adapter.getChildIndex(0, 2));
        assertEquals(2, adapter.getChildIndex(1, 6));
    }

    @Test
    public void loadWhoseTargetIsGoneSkipsItsHooks() throws Exception {
        // A one-element array lets the local class write from onPostExecute; it stays null unless
        // that hook runs.
        Object[] delivered = new Object[1];
        class Load extends WeakAsyncTask<Void, Void, String, StringBuilder> {
            Load(StringBuilder target) {
                super(target);
            }

            @Override
            protected String doInBackground(Void... voids) {
                return "loaded";
            }

            @Override
            protected void onPostExecute(StringBuilder target, String result) {
                delivered[0] = result;
            }

            /**
             * Clearing targetRef gives the state a collected target leaves, without relying on the
             * garbage collector.
             */
            void targetCollected() {
                targetRef.clear();
            }
        }
        Load task = new Load(new StringBuilder());
        task.targetCollected();
        task.execute();
        // get waits for doInBackground to finish, and the idle then runs anything queued on the
        // main looper, so a post-execute hook would already have run by the assertion.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(delivered[0]);
    }
}
