/*
 * Keeps one process-wide instance whose fields stay null until a(Context, Handler) runs. That
 * setup builds an executor that posts every callback to the given Handler, two stores named
 * cache_http_api and cache_http_image, and bG, whose bitmap lookups and saves go to the image
 * store. Static b(z) passes each request to the optional listener, makes this instance the
 * request's writer, and then enqueues it on bJ. When a request decodes a body, c writes the key
 * and text into the API store, which static a(url, callback) later reads back and delivers on the
 * Handler's thread.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * HTTP 接口与图片的缓存及请求队列<p/>
 */

public class y implements z.a{

    /**
     * Created eagerly when the class loads, and every static entry point reaches its state through
     * ad().
     */
    private static y bD = new y();
    private static int bH = 2 * 1024 * 1024;
    private static int bI = 100 * 1024 * 1024;


    private ay bE;

    private aw bF;
    private aa bG;

    private ao bJ;
    private Executor bL;
    private b bK;

    private static y ad() {
        return bD;
    }

    private y() {

    }

    public static void a(b listener){
        ad().bK = listener;
    }

    public static void a(final Context context, Handler handler) throws IOException {
        ad().b(context, handler);
    }



    private void b(Context context, final Handler handler) throws IOException {
        // 回调统一投递到传入的 Handler 所在线程
        bL = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
        // Both stores get the same pair of limits: bH is 2,097,152 and bI is 104,857,600.
        bE = new ay(context, "cache_http_api", 0, bH, bI);
        bF = new aw(context, "cache_http_image", 0, bH, bI);
        ao queue = au.aA();

        bG = new aa(queue, new aa.b() {
            @Override
            public Bitmap getBitmap(String key) {
                return (Bitmap) bF.get(key);
            }

            @Override
            public void a(String key, Bitmap bitmap) {
                bF.a(key, bitmap, null);
            }
        });

        bJ = au.aA();
    }

    public static void a(final String url, final a callback) {
        ad().bE.a(url, new ax.a<String>() {
            @Override
            public void a(ax.b meta, String key, String value) {
                k data = k.y();
                // A null value still fires the callback, carrying the k.y() result instead of a
                // parsed one.
                if (value != null) {
                    data = k.c(value);

                }
                if(callback != null){
                    final k result = data;
                    ad().bL.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.b(result);
                        }
                    });
                }
            }
        });
    }

    public static void q(String url){
        ad().bE.b(url, null);
    }

    public static <T> void b(z<T> request){
        if(ad().bK != null){
            ad().bK.a(request);
        }
        request.a(ad());
        ad().bJ.b(request);
    }

    @Override
    public void c(String urlHash, String responseHash) {
        n.b("put cache", urlHash, responseHash);
        // If either argument is null, nothing is written.
        if(urlHash != null && responseHash != null){
            bE.a(urlHash, responseHash, null);
        }
    }

    public static void a(final ImageView imageView, String str){
        n.b("CachedHttp", "str: ", str);
        ad().bG.a(str, new aa.d() {
            @Override
            public void a(aa.c response, boolean isCache) {
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void a(ak error) {
                n.f("load image error: " + error);
            }
        });
    }

    public interface a{
        void b(k result);
    }
    public interface b{
        void a(z request);
    }
}
