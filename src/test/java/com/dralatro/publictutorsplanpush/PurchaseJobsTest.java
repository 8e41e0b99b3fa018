/*
 * Robolectric tests of paying for courses and live lessons out of a learning-card balance, of the
 * card list and code exchange, and of the order list, each run as a freshly made user against
 * BackendStub. Cards and codes are set up through BackendStub, and results are checked on screen
 * and also by asking the backend directly through VolleyAPI with AppTest.await, as balance and
 * cardSn do. buyCourse opens a course's detail, taps buy and returns the order screen once it
 * shows the expected balance, keeping the detail's controller in course so a test can pause and
 * resume it after paying. Every tap goes through click, which first waits out the screens'
 * double-click guard.
 */
package com.dralatro.publictutorsplanpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatro.AppTest;
import com.dralatro.app.MyApplication;
import com.dralatro.server.BackendStub;
import com.dralatro.volleyapi.VolleyAPI;
import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Learning-card jobs (J14-J16): buying with the card balance, my cards and exchanging a code, my orders. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private static int sUsers;
    /**
     * Id of the user made for this test; every BackendStub and VolleyAPI call is made for it, so
     * cards and orders from earlier tests don't show up in the counts.
     */
    private int uid;
    /**
     * Controller of the course detail screen that buyCourse last opened; kept so a test can pause
     * and resume it to make it show its new state.
     */
    private ActivityController<CourseChapterActivity> course;

    @Before
    public void setUp() throws Exception {
        AppTest.host();
        uid = AppTest.newUser();
    }

    @Test
    public void buysACourseWithTheCardBalanceAndTheCourseJoinsMyCourses() throws Exception {
        BackendStub.addCard(uid, 100);
        // Course 4 with one 100-unit card; the order screen must show 100.00 before submitting.
        IndentGenerateActivity indent = buyCourse(4, "100.00");
        // A positive balance hides the exchange row; at 0.00 it is shown, as the
        // insufficient-balance test checks.
        assertEquals(View.GONE, indent.findViewById(R.id.rl_learn_card_exchange_layout).getVisibility());

        click(indent, R.id.btn_indent_submit);
        AppTest.idleUntil(() -> dialogView(R.id.dialog_course_name) != null);
        assertEquals("二次函数专题", ((TextView) dialogView(R.id.dialog_course_name)).getText().toString());
        // The confirm dialog's right button pays.
        dialogView(R.id.right_btn).performClick();
        AppTest.idleUntil(() -> indent.findViewById(R.id.ll_pay_success_layout).getVisibility() == View.VISIBLE);

        assertEquals(1, MyApplication.getInstance().getCourseInfo().joinStatus);
        // The paid course becomes the first entry of the application's course list.
        assertEquals(4, MyApplication.getInstance().mMyCourseArray.get(0).courseId);
        // Pausing and resuming the detail screen makes it show the start-study label instead of
        // buy.
        course.pause().resume();
        assertEquals(course.get().getString(R.string.string_study_begin),
                ((Button) course.get().findViewById(R.id.btn_plan_buy)).getText().toString());
        // 100 - 50 = 50 left, so course 4 costs 50.
        assertEquals(50, balance());
    }

    @Test
    public void confirmingASecondOrderPaysItNotTheCancelledFirst() throws Exception {
        BackendStub.addCard(uid, 100);
        IndentGenerateActivity indent = buyCourse(4, "100.00");
        // A first order that the user cancels and that is no longer open when the second comes (the
        // stand-in hands back the open order, a server gives a new number).
        JSONObject first = new JSONObject(AppTest.await((l, e) -> VolleyAPI.getInstance().getCardOrder(uid, 4, "t", l, e)));
        // order_sn is overwritten with "0" so that the first and the second order carry different
        // numbers.
        first.getJSONObject("data").put("order_sn", "0");
        // Handing this answer to the screen's own order listener opens the confirm dialog for the
        // first order, which the left button then cancels.
        indent.cardOrderResponseLsr.onResponse(first.toString());
        dialogView(R.id.left_btn).performClick();

        // The second submit is confirmed and must end on the success view.
        click(indent, R.id.btn_indent_submit);
        AppTest.idleUntil(() -> dialogView(R.id.dialog_course_name) != null);
        dialogView(R.id.right_btn).performClick();
        AppTest.idleUntil(() -> indent.findViewById(R.id.ll_pay_success_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void submittingACourseOrderWithoutTheCourseAtHandAsksToRetry() throws Exception {
        // The process was restarted on the order screen: the application holds no course.
        MyApplication.getInstance().mCurCourseInfo = null;
        // The extra asks for a course order, but with no current course in the application the
        // submit ends in the retry toast.
        IndentGenerateActivity indent = Robolectric.buildActivity(IndentGenerateActivity.class,
                new Intent().putExtra(IndentGenerateActivity.INDENT_TYPE_KEY, IndentGenerateActivity.TYPE_COURSE)).setup().get();
        click(indent, R.id.btn_indent_submit);
        assertEquals("订单生成错误，请退出重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buysThisWeeksLiveFromItsPayBar() throws Exception {
        BackendStub.addCard(uid, 30);
        // The main screen is started only to load this week's live info into the application,
        // which the live screen reads.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTest.idleUntil(() -> MyApplication.getInstance().getLiveInfo() != null);
        ActivityController<LiveContentActivity> screen = Robolectric.buildActivity(LiveContentActivity.class).setup();
        LiveContentActivity live = screen.get();
        // A live that is not yet bought shows its pay bar.
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_bottom_bar).getVisibility());
        click(live, R.id.live_pay);
        IndentGenerateActivity indent = next(live, IndentGenerateActivity.class);
        // The order screen shows the 30-unit balance before submitting.
        AppTest.idleUntil(() -> ((TextView) indent.findViewById(R.id.tv_indent_rest_price)).getText().toString().equals("30.00"));

        click(indent, R.id.btn_indent_submit);
        AppTest.idleUntil(() -> dialogView(R.id.dialog_course_name) != null);
        assertEquals("中考数学压轴题", ((TextView) dialogView(R.id.dialog_course_name)).getText().toString());
        dialogView(R.id.right_btn).performClick();
        AppTest.idleUntil(() -> indent.findViewById(R.id.ll_pay_success_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, MyApplication.getInstance().getLiveInfo().joinStatus);
        // 30 - 20 = 10 left, so the live costs 20.
        assertEquals(10, balance());
        screen.pause().resume();
        // After pause and resume the bought live hides its pay bar.
        assertEquals(View.GONE, live.findViewById(R.id.live_bottom_bar).getVisibility());
    }

    @Test
    public void notEnoughBalanceFailsThePayAndTheExchangeRowRedeemsACode() throws Exception {
        // No card at all: the balance is 0.00 and the exchange row is shown.
        IndentGenerateActivity indent = buyCourse(2, "0.00");
        assertEquals(View.VISIBLE, indent.findViewById(R.id.rl_learn_card_exchange_layout).getVisibility());
        click(indent, R.id.btn_indent_submit);
        AppTest.idleUntil(() -> dialogView(R.id.dialog_course_name) != null);
        dialogView(R.id.right_btn).performClick();
        // Confirming with too little balance opens a message dialog instead of paying; its right
        // button closes it and the screen stays as it was, with the course not joined.
        AppTest.idleUntil(() -> dialogView(R.id.message) != null);
        assertTrue(((TextView) dialogView(R.id.message)).getText().toString().startsWith("学习卡余额不足"));
        dialogView(R.id.right_btn).performClick();
        assertEquals(View.VISIBLE, indent.findViewById(R.id.rl_learn_card_exchange_layout).getVisibility());
        assertEquals(View.GONE, indent.findViewById(R.id.ll_pay_success_layout).getVisibility());
        assertEquals(0, MyApplication.getInstance().getCourseInfo().joinStatus);

        // A 40-unit code that carries this user's id, so codes made by different tests don't
        // collide.
        BackendStub.addCardCode("GIFT-" + uid, 40);
        click(indent, R.id.iv_indent_exchange);
        // exchange hands the result back to the order screen, which then shows 40.00 and hides the
        // exchange row.
        exchange(indent, "GIFT-" + uid);
        AppTest.idleUntil(() -> ((TextView) indent.findViewById(R.id.tv_indent_rest_price)).getText().toString().equals("40.00"));
        assertEquals(View.GONE, indent.findViewById(R.id.rl_learn_card_exchange_layout).getVisibility());
    }

    @Test
    public void anAlreadyBoughtCourseIsJoinedWithoutPayingAgain() throws Exception {
        BackendStub.addCard(uid, 100);
        IndentGenerateActivity indent = buyCourse(2, "100.00");
        // Meanwhile the course is bought on another device.
        JSONObject order = new JSONObject(AppTest.await((l, e) -> VolleyAPI.getInstance().getCardOrder(uid, 2, "t", l, e)));
        String sn = order.getJSONObject("data").getString("order_sn");
        AppTest.await((l, e) -> VolleyAPI.getInstance().getCardPay(uid, sn, "t", l, e));

        click(indent, R.id.btn_indent_submit);
        // Submitting then finishes the order screen with the already-bought toast instead of
        // paying again.
        AppTest.idleUntil(indent::isFinishing);
        assertEquals("已经购买过了，可以直接学习哦", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MyApplication.getInstance().getCourseInfo().joinStatus);
        // 100 - 30 = 70: course 2 was charged once, by the direct pay.
        assertEquals(70, balance());
    }

    @Test
    public void myCardsListPagesShowTheUseRuleAndRefreshAfterAnExchange() throws Exception {
        // Ten 10-unit cards fill the first page of the list.
        for (int i = 0; i < 10; i++) BackendStub.addCard(uid, 10);
        MyCardActivity cards = fromMeTab(0, MyCardActivity.class);
        PullToRefreshRecyclerView list = cards.findViewById(R.id.ptrrv_card);
        AppTest.idleUntil(() -> count(list) == 10);
        assertEquals("立即使用", rowText(list, 0, R.id.tv_mycard_item_use));

        // The use-rule link opens a dialog naming the card's number, which the backend reports for
        // row 0.
        row(list, 0).findViewById(R.id.tv_mycard_item_use_rule).performClick();
        String sn = cardSn(0);
        assertTrue(((TextView) dialogView(R.id.message)).getText().toString().contains(sn));
        dialogView(R.id.right_btn).performClick();
        // The right button dismisses that dialog.
        assertEquals(null, dialogView(R.id.right_btn));

        BackendStub.addCard(uid, 20);
        // The eleventh card appears only after pulling up past the footer loads the next page.
        pullUp(list);
        AppTest.idleUntil(() -> count(list) == 11);

        BackendStub.addCardCode("CODE-" + uid, 60);
        click(cards, R.id.titlebar_action);
        // After a successful exchange the list reloads from its first page, dropping back to 10
        // rows.
        exchange(cards, "CODE-" + uid);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        AppTest.idleUntil(() -> count(list) == 10);
        // 10 × 10 + 20 + 60 = 180.
        assertEquals(180, balance());
    }

    @Test
    public void anEndedCardAndAnEmptyCardAreShownDisabled() throws Exception {
        // The third argument -1 makes the first card the ended one; the second card has a balance
        // of 0.
        BackendStub.addCard(uid, 20, -1);
        BackendStub.addCard(uid, 0);
        MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        PullToRefreshRecyclerView list = cards.findViewById(R.id.ptrrv_card);
        AppTest.idleUntil(() -> count(list) == 2);
        // Rows follow the order in which the cards were added, and both use buttons are disabled.
        assertEquals("已过期", rowText(list, 0, R.id.tv_mycard_item_use));
        assertFalse(row(list, 0).findViewById(R.id.tv_mycard_item_use).isEnabled());
        assertEquals("余额不足", rowText(list, 1, R.id.tv_mycard_item_use));
        assertFalse(row(list, 1).findViewById(R.id.tv_mycard_item_use).isEnabled());
    }

    @Test
    public void anUnknownCodeIsRefusedAndTheExchangeStaysOpen() throws Exception {
        MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        click(cards, R.id.titlebar_action);
        CardExchangeActivity exchange = exchange(cards, "NO-SUCH-CODE");
        // An unknown code keeps the exchange screen open and shows a toast.
        assertFalse(exchange.isFinishing());
        assertEquals("卡号无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myOrdersShowPaidStateAndValidityPageByFiveAndOpenTheCourse() throws Exception {
        BackendStub.addCard(uid, 30);
        // Orders the user placed before and left unpaid; the last one is paid on the order screen.
        for (int course : new int[]{1, 3, 4}) {
            AppTest.await((l, e) -> VolleyAPI.getInstance().getCardOrder(uid, course, "t", l, e));
        }
        for (int live : new int[]{11, 12}) {
            AppTest.await((l, e) -> VolleyAPI.getInstance().getLiveOrder(uid, live, "t", l, e));
        }
        // With a 30-unit card, course 2 is then bought through the screens, making six orders in
        // all.
        IndentGenerateActivity indent = buyCourse(2, "30.00");
        click(indent, R.id.btn_indent_submit);
        AppTest.idleUntil(() -> dialogView(R.id.dialog_course_name) != null);
        dialogView(R.id.right_btn).performClick();
        AppTest.idleUntil(() -> indent.findViewById(R.id.ll_pay_success_layout).getVisibility() == View.VISIBLE);

        MyOrderActivity orders = fromMeTab(1, MyOrderActivity.class);
        PullToRefreshRecyclerView list = orders.findViewById(R.id.ptrrv_card);
        // The first page holds five orders, with the paid course 2 in row 0 and an unpaid order in
        // row 1.
        AppTest.idleUntil(() -> count(list) == 5);
        assertEquals("力与运动", rowText(list, 0, R.id.tv_myorder_item_order_course_name));
        assertEquals(orders.getString(R.string.my_order_status_paid), rowText(list, 0, R.id.tv_myorder_item_order_status));
        // The validity line is the format string filled with 180.
        assertEquals(String.format(orders.getString(R.string.my_order_validity), 180), rowText(list, 0, R.id.tv_myorder_item_order_validity));
        assertEquals(orders.getString(R.string.my_order_status_unpaid), rowText(list, 1, R.id.tv_myorder_item_order_status));

        pullUp(list);
        // Pulling up loads the sixth order; a further pull finds nothing more and says so in a
        // toast.
        AppTest.idleUntil(() -> count(list) == 6);
        pullUp(list);
        assertEquals("没有更多了哦", ShadowToast.getTextOfLatestToast());

        row(list, 0).performClick();
        Intent open = shadowOf(orders).getNextStartedActivity();
        assertEquals(CourseChapterActivity.class.getName(), open.getComponent().getClassName());
        // Tapping an order opens the course detail with that order's course id.
        assertEquals(2, open.getIntExtra("course_id", 0));
    }

    // ---- the test's helpers ----

    /** Opens the course detail, taps its buy button and waits for the order screen to show this balance. */
    private IndentGenerateActivity buyCourse(int courseId, String balance) throws InterruptedException {
        course = Robolectric.buildActivity(CourseChapterActivity.class, new Intent().putExtra("course_id", courseId)).setup();
        Button buy = course.get().findViewById(R.id.btn_plan_buy);
        // The buy-now label means the detail has loaded and the course is not yet bought.
        AppTest.idleUntil(() -> buy.getText().toString().equals(course.get().getString(R.string.string_buy_now)));
        click(course.get(), R.id.btn_plan_buy);
        IndentGenerateActivity indent = next(course.get(), IndentGenerateActivity.class);
        TextView rest = indent.findViewById(R.id.tv_indent_rest_price);
        // Waiting for the exact balance text means the order screen's balance request has
        // answered.
        AppTest.idleUntil(() -> rest.getText().toString().equals(balance));
        return indent;
    }

    /** Opens the Me tab of the main screen and taps its row at this index. */
    private static <T extends Activity> T fromMeTab(int index, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_about_me).performClick();
        RecyclerView rows = main.findViewById(R.id.about_me_item_list);
        // Rows appear after the tab's click, so the test waits until the row at index exists.
        AppTest.idleUntil(() -> rows.getChildCount() > index);
        rows.getChildAt(index).performClick();
        return next(main, type);
    }

    /**
     * Counts adapter items, not laid-out rows, so rows scrolled off screen are included.
     */
    private static int count(PullToRefreshRecyclerView list) {
        return list.getRefreshableView().getAdapter().getItemCount();
    }

    /** The shown row at this adapter position, scrolled into view. */
    private static View row(PullToRefreshRecyclerView list, int position) {
        list.getRefreshableView().scrollToPosition(position);
        AppTest.idle(50);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // scroll and the idle must come first.
        return list.getRefreshableView().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(PullToRefreshRecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Scrolls to the end of the list and pulls it up past its footer, as a finger does. */
    private static void pullUp(PullToRefreshRecyclerView list) {
        // Events share down time t and x 10; the finger goes from y 400 to 350 and then to -400,
        // an upward drag of 800 px that ends beyond the list's top edge.
        list.getRefreshableView().scrollToPosition(count(list) - 1);
        AppTest.idle(50);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 350, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, -400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, -400, 0));
        AppTest.idle(50);
    }

    /** Types a code into the exchange screen that the caller started, and hands its result back. */
    private static CardExchangeActivity exchange(Activity caller, String code) throws InterruptedException {
        // Takes the launch made with startActivityForResult, so the caller must have started the
        // exchange screen that way.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        CardExchangeActivity a = Robolectric.buildActivity(CardExchangeActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_exchange_num_input)).setText(code);
        // Toasts are reset so that an earlier toast cannot satisfy the wait below.
        ShadowToast.reset();
        click(a, R.id.iv_exchange);
        AppTest.idleUntil(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // A finished exchange's result code is passed to the caller through receiveResult, with no
        // data intent; a refused code leaves the caller untouched.
        if (a.isFinishing()) shadowOf(caller).receiveResult(intent, shadowOf(a).getResultCode(), null);
        return a;
    }

    /** Taps a view at a user's pace, past the screens' fast-double-click guard (500 ms of the wall clock). */
    private static void click(Activity a, int id) throws InterruptedException {
        // 510 ms clears the 500 ms guard by 10 ms.
        Thread.sleep(510);
        a.findViewById(id).performClick();
        AppTest.idle(50);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view with this id in the topmost showing dialog that has it, or null. */
    private static View dialogView(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards, skipping dismissed ones, so a dialog
        // stacked on another wins for a shared id such as right_btn.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i).findViewById(id);
        }
        return null;
    }

    private String cardSn(int position) throws Exception {
        // Asks for the user's cards with 10 and the position as arguments and reads card_sn from
        // the first entry of data; with position 0 that is the first row's card.
        String answer = AppTest.await((l, e) -> VolleyAPI.getInstance().getUserCards(uid, 10, position, "t", l, e));
        return new JSONObject(answer).getJSONArray("data").getJSONObject(0).getString("card_sn");
    }

    private int balance() throws Exception {
        String answer = AppTest.await((l, e) -> VolleyAPI.getInstance().getCardBalance(uid, "t", l, e));
        // Reads the user's balance straight from the backend, not from any screen.
        return new JSONObject(answer).getJSONObject("data").getInt("balance");
    }
}
