/*
 * Builds a real RecyclerView under Robolectric with StickyHeaderItemDecoration attached. The
 * adapter serves both the rows and the headers. The list is measured, laid out and drawn once at
 * 400x800, and then the test checks where the rows sit and which header texts were drawn. Each
 * header view adds its text to the shared drawn list from draw(), so the assertions see every
 * header draw, in order.
 */
package sticky.header.recycler;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A list of two sections gets one header drawn over each, with room made above its first item. */
@RunWith(RobolectricTestRunner.class)
public class StickyHeaderItemDecorationTest {

    /**
     * Rows 0 to 2 form section A and rows 3 and 4 form section B, so two header gaps are expected.
     */
    private final List<String> sections = Arrays.asList("A", "A", "A", "B", "B");
    private final List<CharSequence> drawn = new ArrayList<>();

    private class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = new View(parent.getContext());
            // Rows are a fixed 50 px tall, so the three rows of section A take 150 px.
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(item) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        @Override
        public long getHeaderId(int position) {
            // The id is the character code of the section's letter, so rows of one section share
            // an id and the two sections get different ids.
            return sections.get(position).charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            TextView header = new TextView(parent.getContext()) {
                @Override
                public void draw(Canvas canvas) {
                    // The text is recorded before the real draw, so drawn gets one entry for each
                    // time a header is drawn.
                    drawn.add(getText());
                    super.draw(canvas);
                }
            };
            // Headers are 20 px tall, which is the gap the assertions expect above each section's
            // first row.
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
            return new RecyclerView.ViewHolder(header) { };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(sections.get(position));
        }
    }

    @Test
    public void drawsOneHeaderForEachSection() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        SectionAdapter adapter = new SectionAdapter();
        list.setAdapter(adapter);
        list.addItemDecoration(new StickyHeaderItemDecoration(adapter));

        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The five rows and two header gaps take 290 px, well within 800, so every row is a
        // laid-out child and getChildAt(3) is row 3.
        list.layout(0, 0, 400, 800);
        list.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));

        assertEquals(20, list.getChildAt(0).getTop());
        assertEquals(70, list.getChildAt(1).getTop());
        // Row 3 opens section B, so its top is 20 (A's header) + 150 (rows 0 to 2) + 20 (B's
        // header) = 190.
        assertEquals(20 + 150 + 20, list.getChildAt(3).getTop());
        // After a single draw pass, each header was drawn exactly once, A before B.
        assertEquals(Arrays.<CharSequence>asList("A", "B"), drawn);
    }
}
