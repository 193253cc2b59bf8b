/*
 * A lazily built singleton wraps one Retrofit proxy of the nested Api interface, and each public
 * method hands a single Api call to request, which subscribes the caller's Observer. Gson turns
 * every response body into a Result wrapper, so callers get code, msg and data together. Paged
 * calls take the page number as a plain argument and keep no state between calls. Api is
 * package-private, so code outside this package goes through the public wrappers.
 */
package com.garvotec.eggplant.model.net;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.model.entity.BoughtEntity;
import com.garvotec.eggplant.model.entity.CategoryEntity;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.model.entity.ComicChapterEntity;
import com.garvotec.eggplant.model.entity.ComicContentEntity;
import com.garvotec.eggplant.model.entity.ComicThemeEntity;
import com.garvotec.eggplant.model.entity.CommentDetailEntity;
import com.garvotec.eggplant.model.entity.CommentEntity;
import com.garvotec.eggplant.model.entity.HomeMultipleItem;
import com.garvotec.eggplant.model.entity.ReportContentEntity;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.entity.SearchAllEntity;
import com.garvotec.eggplant.model.entity.UserEntity;
import com.garvotec.eggplant.model.entity.WorkEntity;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The server's API. Requests run on the io scheduler and answer on the main thread; a signed-in
 * user's token rides along in the "token" header. The base URL is the string resource base_url.
 */
public class Http {
    /**
     * Created on the first getInstance call and kept for the life of the process; the synchronized
     * getter guards it.
     */
    private static Http instance;
    /**
     * Retrofit's generated implementation of Api, built once in the constructor and shared by all
     * calls.
     */
    private final Api api;

    interface Api {
        @FormUrlEncoded
        @POST("user/login")
        Observable<Result<UserEntity>> login(@Field("username") String username, @Field("password") String password);

        @GET("comic/guess")
        Observable<Result<List<HomeMultipleItem>>> guessYouLike();

        @GET("comic/theme")
        Observable<Result<ComicThemeEntity>> theme(@Query("work_id") int workId);

        @GET("comic/chapters")
        Observable<Result<List<ComicChapterEntity>>> chapters(@Query("work_id") int workId);

        @GET("comic/bought")
        Observable<Result<BoughtEntity>> bought(@Query("work_id") int workId);

        @GET("comic/content")
        Observable<Result<ComicContentEntity>> content(@Query("work_id") int workId, @Query("chapter_id") int chapterId);

        @GET("follow/list")
        Observable<Result<List<WorkEntity>>> followed();

        @FormUrlEncoded
        @POST("follow/add")
        Observable<Result<Object>> follow(@Field("work_id") int workId);

        @FormUrlEncoded
        @POST("follow/cancel")
        Observable<Result<Object>> unfollow(@Field("work_id") int workId);

        @GET("article/detail")
        Observable<Result<CircleMsgEntity>> article(@Query("article_id") int articleId);

        @GET("article/comments")
        Observable<Result<List<CircleMsgEntity.CommentBean>>> articleComments(@Query("article_id") int articleId, @Query("page") int page);

        /**
         * uid is a long query, matching the long uid on UserEntity and CircleMsgEntity.
         */
        @GET("article/list")
        Observable<Result<List<CircleMsgEntity>>> articles(@Query("uid") long uid, @Query("topic_id") int topicId, @Query("page") int page);

        @FormUrlEncoded
        @POST("article/comment")
        Observable<Result<Object>> comment(@Field("article_id") int articleId, @Field("text") String text);

        @FormUrlEncoded
        @POST("like/toggle")
        Observable<Result<Object>> like(@Field("type") String type, @Field("id") int id);

        @GET("comment/replies")
        Observable<Result<List<CommentDetailEntity>>> replies(@Query("comment_id") int commentId, @Query("page") int page);

        @FormUrlEncoded
        @POST("comment/reply")
        Observable<Result<Object>> reply(@Field("comment_id") int commentId, @Field("to_uid") int toUid, @Field("content") String content, @Field("reply_id") String replyId);

        @GET("comment/mine")
        Observable<Result<List<CircleMsgEntity.CommentBean>>> myComments(@Query("type") int type, @Query("page") int page);

        @FormUrlEncoded
        @POST("comment/delete")
        Observable<Result<Object>> deleteComment(@Field("type") int type, @Field("id") int id);

        @GET("report/reasons")
        Observable<Result<List<ReportContentEntity>>> reportReasons();

        @FormUrlEncoded
        @POST("article/report")
        Observable<Result<Object>> report(@Field("article_id") int articleId, @Field("report_id") int reportId);

        @GET("article/price")
        Observable<Result<ComicContentEntity.PriceBean>> price(@Query("article_id") int articleId);

        @FormUrlEncoded
        @POST("pay/buy")
        Observable<Result<Integer>> buy(@Field("price_id") int priceId);

        @GET("comic/categories")
        Observable<Result<List<CategoryEntity>>> categories();

        /**
         * All four filters go out on every call, in this order, even when they are 0.
         */
        @GET("comic/category")
        Observable<Result<List<WorkEntity>>> categoryWorks(@Query("category_id") int categoryId, @Query("buy") int buy,
                                                           @Query("over") int over, @Query("sort") int sort);

        @GET("comment/list")
        Observable<Result<List<CommentEntity>>> comments(@Query("work_id") int workId, @Query("chapter_id") int chapterId,
                                                         @Query("type") int type);

        @FormUrlEncoded
        @POST("comment/praise")
        Observable<Result<Object>> praise(@Field("comment_id") int commentId);

        @GET("comic/hot")
        Observable<Result<List<WorkEntity>>> hot();

        @GET("search/all")
        Observable<Result<SearchAllEntity>> searchAll(@Query("keyword") String keyword);

        @GET("search/comic")
        Observable<Result<List<WorkEntity>>> searchComics(@Query("keyword") String keyword, @Query("page") int page);
    }

    /**
     * Private, so getInstance is the only way to get an instance; it reads App.getContext, so App
     * must be ready before the first call.
     */
    private Http() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    UserEntity user = App.getUserInfo();
                    if (user != null) {
                        // header() replaces any token header already on the request rather than
                        // adding a second one.
                        request.header("token", user.getToken());
                    }
                    return chain.proceed(request.build());
                })
                .build();
        // Retrofit requires base_url to end with "/", and build throws otherwise. The Gson
        // converter parses bodies into Result<T>, and the RxJava2 adapter lets Api methods return
        // Observable.
        api = new Retrofit.Builder()
                .baseUrl(App.getContext().getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    /**
     * synchronized so two threads calling at once cannot build two clients; after the first call
     * it only returns the existing instance.
     */
    public static synchronized Http getInstance() {
        if (instance == null) {
            instance = new Http();
        }
        return instance;
    }

    /**
     * Every public method funnels through here. Callbacks arrive on the main thread, so observers
     * may touch views. Nothing keeps the Disposable in this method; the observer receives it in
     * onSubscribe and must dispose it to stop a call.
     */
    private static <T> void request(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The UserEntity returned is the type App.getUserInfo gives back, and its token is what the
     * interceptor sends.
     */
    public void login(String username, String password, Observer<Result<UserEntity>> observer) {
        request(api.login(username, password), observer);
    }

    public void getGuessYouLike(Observer<Result<List<HomeMultipleItem>>> observer) {
        request(api.guessYouLike(), observer);
    }

    public void getComicTheme(int workId, Observer<Result<ComicThemeEntity>> observer) {
        request(api.theme(workId), observer);
    }

    public void getChapters(int workId, Observer<Result<List<ComicChapterEntity>>> observer) {
        request(api.chapters(workId), observer);
    }

    /**
     * Lists the chapter ids of workId already bought, plus the VIP level, as a BoughtEntity.
     */
    public void getBought(int workId, Observer<Result<BoughtEntity>> observer) {
        request(api.bought(workId), observer);
    }

    /**
     * Needs both ids: workId names the comic, and chapterId names the chapter within it.
     */
    public void getComicContent(int workId, int chapterId, Observer<Result<ComicContentEntity>> observer) {
        request(api.content(workId, chapterId), observer);
    }

    public void getFollowed(Observer<Result<List<WorkEntity>>> observer) {
        request(api.followed(), observer);
    }

    /**
     * follow and unfollow post to different paths with the same work_id form field; the answer's
     * data is untyped (Object).
     */
    public void follow(int workId, Observer<Result<Object>> observer) {
        request(api.follow(workId), observer);
    }

    public void unfollow(int workId, Observer<Result<Object>> observer) {
        request(api.unfollow(workId), observer);
    }

    public void getArticle(int articleId, Observer<Result<CircleMsgEntity>> observer) {
        request(api.article(articleId), observer);
    }

    /**
     * As in every paged call here, page goes straight into the query; Http keeps no paging state,
     * so callers track which page comes next.
     */
    public void getArticleComments(int articleId, int page, Observer<Result<List<CircleMsgEntity.CommentBean>>> observer) {
        request(api.articleComments(articleId, page), observer);
    }

    /**
     * Posts page by page: a user's (uid), or a topic's (topicId); 0 leaves that filter out.
     */
    public void getArticles(long uid, int topicId, int page, Observer<Result<List<CircleMsgEntity>>> observer) {
        request(api.articles(uid, topicId, page), observer);
    }

    /**
     * text goes in the form body, so it is URL-encoded along with the other fields.
     */
    public void comment(int articleId, String text, Observer<Result<Object>> observer) {
        request(api.comment(articleId, text), observer);
    }

    /**
     * Likes, or takes back the like of, a post ("article"), a comment ("comment") or a reply
     * ("reply").
     */
    public void like(String type, int id, Observer<Result<Object>> observer) {
        request(api.like(type, id), observer);
    }

    public void getReplies(int commentId, int page, Observer<Result<List<CommentDetailEntity>>> observer) {
        request(api.replies(commentId, page), observer);
    }

    /**
     * Replies to a comment, or with replyId to one of its replies.
     */
    public void reply(int commentId, int toUid, String content, String replyId, Observer<Result<Object>> observer) {
        request(api.reply(commentId, toUid, content, replyId), observer);
    }

    /**
     * type is sent as given; because CommentBean covers both post and chapter comments, either
     * kind can come back.
     */
    public void getMyComments(int type, int page, Observer<Result<List<CircleMsgEntity.CommentBean>>> observer) {
        request(api.myComments(type, page), observer);
    }

    public void deleteComment(int type, int id, Observer<Result<Object>> observer) {
        request(api.deleteComment(type, id), observer);
    }

    public void getReportReasons(Observer<Result<List<ReportContentEntity>>> observer) {
        request(api.reportReasons(), observer);
    }

    public void report(int articleId, int reportId, Observer<Result<Object>> observer) {
        request(api.report(articleId, reportId), observer);
    }

    /**
     * Returns the PriceBean of a paid post, whose id is what buy takes as priceId.
     */
    public void getArticlePrice(int articleId, Observer<Result<ComicContentEntity.PriceBean>> observer) {
        request(api.price(articleId), observer);
    }

    /**
     * Pays a price; the answer is the key (kami) of what was bought.
     */
    public void buy(int priceId, Observer<Result<Integer>> observer) {
        request(api.buy(priceId), observer);
    }

    public void getCategories(Observer<Result<List<CategoryEntity>>> observer) {
        request(api.categories(), observer);
    }

    /**
     * Retrofit turns each int into its decimal string, so 0 is sent as "0" rather than left out.
     */
    public void getCategoryWorks(int categoryId, int buy, int over, int sort, Observer<Result<List<WorkEntity>>> observer) {
        request(api.categoryWorks(categoryId, buy, over, sort), observer);
    }

    public void getComments(int workId, int chapterId, int type, Observer<Result<List<CommentEntity>>> observer) {
        request(api.comments(workId, chapterId, type), observer);
    }

    public void praise(int commentId, Observer<Result<Object>> observer) {
        request(api.praise(commentId), observer);
    }

    public void getHotComics(Observer<Result<List<WorkEntity>>> observer) {
        request(api.hot(), observer);
    }

    /**
     * keyword is sent as a query value, so Retrofit URL-encodes it, Chinese text included.
     */
    public void search(String keyword, Observer<Result<SearchAllEntity>> observer) {
        request(api.searchAll(keyword), observer);
    }

    /**
     * A page (from 1) of all the comics found.
     */
    public void searchComics(String keyword, int page, Observer<Result<List<WorkEntity>>> observer) {
        request(api.searchComics(keyword, page), observer);
    }
}
