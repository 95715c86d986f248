/*
 * Tests the knowledge lists opened from the main screen's discovery cards and the detail screen
 * that a row opens. The list type travels as the KNOWLEDGE_TYPE int extra: the first two cards
 * send types 1 and 2, and the third card opens NewsActivity instead. Each list test builds the
 * activity with that extra and runs the main looper so the RecyclerView lays out its rows. It then
 * clicks a row and replays the started intent into KnowledgeDetailActivity to compare title and
 * body. A locale qualifier changes which language's titles and files are read.
 */
package com.android.eyeshield;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.eyeshield.fragment.EyeMainActivity;
import com.valbevio.eyeshield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeListActivityTest {

    private static KnowledgeListActivity list(int type) {
        Intent intent = new Intent().putExtra("KNOWLEDGE_TYPE", type);
        KnowledgeListActivity activity = Robolectric.buildActivity(KnowledgeListActivity.class, intent).setup().get();
        // Runs posted work so rows exist before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * row is an index among laid-out child views, which matches the adapter position only while
     * the list is unscrolled.
     */
    private static KnowledgeDetailActivity openRow(KnowledgeListActivity activity, int row) {
        RecyclerView rows = activity.findViewById(R.id.knowledge_list_view);
        rows.getChildAt(row).findViewById(R.id.layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get();
    }

    @Test
    public void discoveryCardsOpenTheirListsAndNews() {
        EyeMainActivity main = AppHost.startMain(null);
        main.findViewById(R.id.new_btn).performClick();
        ViewGroup cards = main.findViewById(R.id.discovery_layout);
        String[] opens = {KnowledgeListActivity.class.getName(), KnowledgeListActivity.class.getName(),
                NewsActivity.class.getName()};
        // Card i carries type i + 1 for the first two cards; the third card has no type to check.
        for (int i = 0; i < 3; i++) {
            cards.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i], intent.getComponent().getClassName());
            if (i < 2) {
                assertEquals(i + 1, intent.getIntExtra("KNOWLEDGE_TYPE", 0));
            }
        }
    }

    @Test
    public void foodListRowOpensItsArticle() {
        // Type 2 lists two articles under the discovery_eye_food title.
        KnowledgeListActivity activity = list(2);
        assertEquals(activity.getString(R.string.discovery_eye_food), text(activity, R.id.title));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.knowledge_list_view)).getAdapter().getItemCount());
        assertEquals("深綠色蔬菜", ((TextView) ((RecyclerView) activity.findViewById(R.id.knowledge_list_view))
                .getChildAt(1).findViewById(R.id.knowledge_item_title)).getText().toString());

        KnowledgeDetailActivity detail = openRow(activity, 1);
        assertEquals("深綠色蔬菜", text(detail, R.id.title));
        // The body read from the file ends in a newline.
        assertEquals("菠菜等深綠色蔬菜含有葉黃素，可以幫助過濾藍光。\n", text(detail, R.id.content_text));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleUsesItsTitlesAndFiles() {
        // Under the zh-rCN qualifier, the first row of type 1 opens the simplified Chinese
        // article.
        KnowledgeDetailActivity detail = openRow(list(1), 0);
        assertEquals("用眼二十分钟休息一下", text(detail, R.id.title));
        assertEquals("每用眼二十分钟，看向二十英尺外的地方二十秒，让眼睛的调节肌肉放松。\n", text(detail, R.id.content_text));
    }

    @Test
    public void otherTypeReadsKnowledgeWithoutTitle() {
        // Type 3 leaves the title empty. The items field is read directly, so it must stay
        // reachable from this package.
        KnowledgeListActivity activity = list(3);
        assertEquals("", text(activity, R.id.title));
        assertEquals("eye_rest_tw.txt", activity.items.get(0).getFileName());
    }
}
