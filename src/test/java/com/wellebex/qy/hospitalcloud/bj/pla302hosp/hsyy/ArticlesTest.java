/*
 * Drives the article screens end to end: the special techniques list, the service guide, health
 * encyclopedia search, and the signed-in favourites and doctor list. Each test starts from the
 * launched home screen and taps a module. It then follows each started screen with the AppTestBase
 * helpers (next, row, rows, texts) and checks the rows and detail texts shown. The private article
 * helper links every list to MediaArticleDetail: it opens one row and returns what the detail
 * screen rendered. serviceGuide replaces the process-wide ImageLoader with a synchronous one and
 * destroys it again in a finally block.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.StartActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.healthpedia.*;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.media.*;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.register.MyDoctorListActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ArticlesTest extends AppTestBase {

	/** The article a row of the list opens: what its screen shows (texts, or the HTML of its web view). */
	private static String article(Activity list, int listId, int pos) {
		// row is used here for the tap it makes on position pos; next then brings up the
		// MediaArticleDetail that this tap started.
		row(list, listId, pos);
		MediaArticleDetail d = next(list, MediaArticleDetail.class);
		ViewGroup box = (ViewGroup) d.findViewById(R.id.mediaarticle_detail_container);
		// The container's last child shows the article's format. A WebView means an HTML article,
		// whose markup is read back from the shadow's last loadDataWithBaseURL call. Anything else
		// yields the screen's texts joined by "|", for example "返回|特色医技|<title>|<time>|<body>".
		View last = box.getChildAt(box.getChildCount() - 1);
		return last instanceof WebView ? shadowOf((WebView) last).getLastLoadDataWithBaseURL().data : String.join("|", texts(d));
	}

	@Test
	public void specialDoctorArticlesOfEachFormat() {
		MainActivity home = launch();
		home.findViewById(R.id.mui_module_special_doctor).performClick();
		// rows gives each list row as its title and summary joined by "|".
		MediaArticleList list = next(home, MediaArticleList.class);
		assertEquals(Arrays.asList("远程会诊|足不出户看专家。", "机器人辅助手术|精准微创的外科手术。", "微创介入治疗|创伤小、恢复快。"),
				rows(list, R.id.mediaarticle_list_listview));
		// A row can carry a second title view, item_hospitalnewslist_title2; row 0 must have it.
		assertNotNull(row(list, R.id.mediaarticle_list_listview, 0).findViewById(R.id.item_hospitalnewslist_title2));
		ListView lv = (ListView) list.findViewById(R.id.mediaarticle_list_listview);
		// Row 1 has a picture. Its view is then handed back as the convertView for row 0, which
		// has none, so the adapter must hide the image on a recycled view rather than keep the old
		// picture.
		View pictured = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, pictured.findViewById(R.id.item_hospitalnewslist_image2).getVisibility());
		View reused = lv.getAdapter().getView(0, pictured, lv); // 远程会诊 has no picture
		assertEquals(View.GONE, reused.findViewById(R.id.item_hospitalnewslist_image2).getVisibility());
		// Row 2 is a plain text article, shown as back label, column name, title, time and body.
		assertEquals("返回|特色医技|微创介入治疗|2024-03-01 10:00:00|微创介入治疗通过细小导管完成治疗，创伤小、恢复快。",
				article(list, R.id.mediaarticle_list_listview, 2));
		// Row 1 is an HTML article, so the comparison is with the raw markup given to the web
		// view.
		assertEquals("<h3>机器人辅助手术</h3><p>手术更精准，出血更少。</p>", article(list, R.id.mediaarticle_list_listview, 1));
		// Row 0 has a format the detail screen doesn't know. Clearing old toasts first means the
		// assertion below sees the toast from this open only; the detail screen then shows just
		// its back label and column name.
		ShadowToast.reset();
		assertEquals("返回|特色医技", article(list, R.id.mediaarticle_list_listview, 0));
		assertEquals("未知文档!", ShadowToast.getTextOfLatestToast());

		// The list intent is built directly rather than through a home module. Its EXTRA_DATA
		// names a column (media_name 17) for which no articles come back, so the adapter stays
		// empty and a toast reports it.
		Intent empty = HsBaseActivity.makeStyle(home, MediaArticleList.class, 0, "产后恢复", "back", "返回", null, null)
				.putExtra(HsBaseActivity.EXTRA_DATA, "{\"media_name\":17}");
		MediaArticleList none = start(MediaArticleList.class, empty);
		assertEquals(0, ((ListView) none.findViewById(R.id.mediaarticle_list_listview)).getAdapter().getCount());
		assertEquals("该栏目暂无文章", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceGuide() throws Exception {
		MainActivity home = launch();
		// the guide's pictures load through Universal Image Loader: synchronously here, so that the test can see them
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
		// syncLoading isn't public on DisplayImageOptions.Builder, so it is switched on through
		// reflection. With it, getView below returns with the bitmap already in the ImageView.
		Method sync = b.getClass().getDeclaredMethod("syncLoading", boolean.class);
		sync.setAccessible(true);
		sync.invoke(b, true);
		ImageLoader loader = ImageLoader.getInstance();
		// ImageLoader is a singleton. Any earlier configuration is destroyed so that the
		// synchronous options become the default for this init.
		if (loader.isInited()) {
			loader.destroy();
		}
		loader.init(new ImageLoaderConfiguration.Builder(home).defaultDisplayImageOptions(b.build()).build());
		try {
			home.findViewById(R.id.mui_module_medical_guide).performClick();
			ServiceActivity guide = next(home, ServiceActivity.class);
			assertEquals(Arrays.asList("住院须知", "医保报销", "就诊流程"), rows(guide, R.id.service_list));
			ListView l = (ListView) guide.findViewById(R.id.service_list);
			Bitmap shown = ((BitmapDrawable) ((ImageView) l.getAdapter().getView(0, null, l).findViewById(R.id.icon)).getDrawable()).getBitmap();
			// A single pixel of the shown icon is compared with the same pixel of the served file,
			// which proves the real image is on screen and not an empty drawable.
			assertEquals(BitmapFactory.decodeFile("stubs/data/guide.png").getPixel(32, 32), shown.getPixel(32, 32));
			assertEquals("返回|服务指南|医保报销|2024-01-02 08:00:00|请携带医保卡及身份证到一层医保窗口办理。", article(guide, R.id.service_list, 1));
		} finally {
			// The loader is destroyed even when an assertion fails, so that later tests don't
			// inherit the synchronous configuration.
			loader.destroy();
		}
	}

	@Test
	public void knowledgeFilterAndLibraries() {
		MainActivity home = launch();
		home.findViewById(R.id.mui_module_healthpedia).performClick();
		// The encyclopedia module opens KnowledgeMainActivity, and that screen in turn starts the
		// search screen.
		KnowledgeSearchActivity search = next(next(home, KnowledgeMainActivity.class), KnowledgeSearchActivity.class);
		assertEquals(Arrays.asList("常见疾病", "儿童保健", "饮食营养"), rows(search, R.id.article_search_list_view));
		EditText word = (EditText) search.findViewById(R.id.article_list_search_edit);
		// Typing filters the category list as the text changes. "保健" keeps only the one category
		// whose name contains it.
		word.setText("保健");
		assertEquals(Arrays.asList("儿童保健"), rows(search, R.id.article_search_list_view));
		row(search, R.id.article_search_list_view, 0);
		// waitIdle lets the request started by the tap finish before the next screen is read.
		waitIdle();
		KnowledgeArticleListActivity articles = next(search, KnowledgeArticleListActivity.class);
		assertEquals(Arrays.asList("儿童疫苗接种时间表", "小儿发热怎么办"), rows(articles, R.id.screen_list));

		// Clearing the filter restores all three categories. Row 0 of the full list opens a list
		// of sub-categories, not articles.
		word.setText("");
		row(search, R.id.article_search_list_view, 0);
		waitIdle();
		KnowledgeArticleCategoryListActivity categories = next(search, KnowledgeArticleCategoryListActivity.class);
		assertEquals(Arrays.asList("呼吸系统疾病", "消化系统疾病"), rows(categories, R.id.screen_list));
		row(categories, R.id.screen_list, 0);
		KnowledgeArticleListActivity inCategory = next(categories, KnowledgeArticleListActivity.class);
		assertEquals(Arrays.asList("感冒的预防", "慢性咽炎的护理"), rows(inCategory, R.id.screen_list));
		// The article body is checked only for a sentence it contains, since the detail texts also
		// hold the header and time.
		assertTrue(article(inCategory, R.id.screen_list, 1).contains("慢性咽炎患者应少吃辛辣食物"));
	}

	@Test
	public void favouritesAndMyDoctors() {
		// Favourites and "my doctors" need a signed-in account, so the test signs in with the test
		// account's phone number and password.
		MainActivity home = signIn("13800000001", "123456");
		StartActivity my = open(home, R.id.mui_profile, StartActivity.class);
		// Favourites reuse KnowledgeArticleListActivity, and their detail screen names the column
		// "我的收藏".
		KnowledgeArticleListActivity favourites = open(my, R.id.fragment_my_knowledge_layout, KnowledgeArticleListActivity.class);
		assertEquals(Arrays.asList("感冒的预防", "医院开展义诊活动"), rows(favourites, R.id.screen_list));
		assertTrue(article(favourites, R.id.screen_list, 0).startsWith("返回|我的收藏|感冒的预防|"));
		my.findViewById(R.id.fragment_my_doctor_layout).performClick();
		// The doctor list loads asynchronously after the tap, so the main looper is idled before
		// the started screen is taken.
		waitIdle();
		MyDoctorListActivity doctors = next(my, MyDoctorListActivity.class);
		assertEquals(Arrays.asList("王建国|心血管内科|主任医师|擅长:高血压、冠心病的诊治", "陈明|消化内科|主任医师|擅长:胃肠镜检查与治疗"),
				rows(doctors, R.id.screen_list));
	}
}
