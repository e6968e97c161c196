/*
 * Uploads a local file to a presigned URL with an HTTP PUT and reports progress and completion to
 * JS as "GCP_UPLOAD" device events. uploadToGCP builds a new OkHttp and Retrofit client for each
 * call. The request body streams the file in reads of up to 2048 bytes and calls updateProgress
 * after each write. updateProgress moves to the main looper and checks the percentage against
 * progressLiveData, so a repeated percentage is not sent again, then stores the new one. The
 * promise resolves with "UPLOAD_SUCCESS" on a 2xx response and is rejected with one shared message
 * on a non-2xx response, a network failure or a setup exception.
 */
package co.tortavo.wayo.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public class PPGcpClient extends ReactContextBaseJavaModule {

    PPGcpClient(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "AndroidGcpClient";
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JS listeners subscribed to eventName receive params.
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName,params);
    }

    /**
     * Holds the last percentage sent to JS. It is read and set inside main-looper runnables, as
     * LiveData's setValue requires, and cleared with postValue when an upload starts.
     */
    private final MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();

    public LiveData<Integer> getProgressLiveData() {
        return progressLiveData;
    }


    private static final String BASE_URL = "https://storage.googleapis.com/";

    private static final String TAG = "WAYO-TEST";

    // Define the upload endpoint interface
    public interface UploadService {
        /**
         * The header sets the Content-Type to match the content type the request body reports.
         */
        @Headers("Content-Type: application/octet-stream")
        @PUT
        Call<Void> uploadFile(@Url String url, @Body RequestBody fileBody);
    }

    // Create the progress logic
    private void updateProgress(int percentage, long uploadedBytes, long totalBytes) {
        // Posting to the main looper lets setValue run on the main thread. It also orders the
        // updates, so each comparison sees the value stored by the previous post.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(()->{
            try {
                // For a 10,000-byte file, the 2048-byte reads give percentages 20, 40, 61, 81 and
                // 100. All differ, so five events are sent. A large file yields many reads per
                // percentage, and only the first read of each is sent.
                if (progressLiveData.getValue() != null && progressLiveData.getValue() == percentage) {
                    // Skip if the percentage is the same as the last emitted one
                    return;
                }
                // JS receives the fraction as text, not the percentage: 4096 of 10000 bytes gives
                // "0.4096".
                String value = String.valueOf((float) uploadedBytes / totalBytes);
                WritableMap params = Arguments.createMap();
                params.putString("type", "onProgressChanged");
                params.putString("value", value);
                sendEvent(getReactApplicationContext(), "GCP_UPLOAD", params);
                progressLiveData.setValue(percentage);
            } catch (Exception e) {
                // Any failure while emitting is only logged, and the upload keeps going.
                Log.d(TAG, "Error"+e);
            }
        });
    }

    private RequestBody createRequestBody(File file) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    // The file is opened only when OkHttp writes the body. It is closed in the
                    // finally block even if writing to the sink fails.
                    source = Okio.source(file);
                    long totalBytes = file.length();
                    long uploadedBytes = 0;
                    Buffer buffer = new Buffer();
                    long read;
                    while ((read = source.read(buffer, 2048)) != -1) {
                        sink.write(buffer, read);
                        uploadedBytes += read;
                        // Multiplying before dividing keeps integer division from flooring early
                        // progress to 0, and the long math avoids overflow. An empty file returns
                        // -1 on the first read, so this line never runs with totalBytes 0.
                        int percentage = (int) ((uploadedBytes * 100) / totalBytes);
                        updateProgress(percentage, uploadedBytes, totalBytes);
                    }

                } finally {
                    if (source != null) {
                        source.close();
                    }
                }
            }

        };
    }



    @ReactMethod
    public void uploadToGCP(String presignedUrl, String filePath,Promise promise) {
        try {
            // A new upload forgets the last percentage, which is reposted in order before this
            // upload's progress, so its first event is not taken for a repeat.
            progressLiveData.postValue(null);
            File file = new File(filePath);
            // The body only wraps the File. A missing file surfaces later, as an IOException in
            // writeTo that ends in onFailure, not in the catch below.
            RequestBody fileBody = createRequestBody(file);

            // Create OkHttpClient with timeout configuration
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS) // Set connect timeout to 60 seconds
                    .readTimeout(60, TimeUnit.SECONDS) // Set read timeout to 60 seconds
                    .build();

            // Create Retrofit instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Create the upload service and initiate the upload
            UploadService uploadService = retrofit.create(UploadService.class);
            Call<Void> call = uploadService.uploadFile(presignedUrl, fileBody);
            // enqueue returns at once. The promise is settled later in exactly one of these
            // callbacks.
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // isSuccessful covers codes 200–299. The onCompleted event is sent before the
                    // promise resolves.
                    if (response.isSuccessful()) {
                        WritableMap params = Arguments.createMap();
                        params.putString("type", "onCompleted");
                        params.putBoolean("value", true);
                        sendEvent(getReactApplicationContext(), "GCP_UPLOAD", params);
                        promise.resolve("UPLOAD_SUCCESS");
                    } else {
                        // A non-2xx response rejects without sending any onCompleted event.
                        promise.reject("UPLOAD_ERROR", "파일 업로드에 실패하였습니다\n다시 시도해주세요");
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    promise.reject("UPLOAD_ERROR", "파일 업로드에 실패하였습니다\n다시 시도해주세요");
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while setting up reach this point, for example a
            // NullPointerException from new File when filePath is null.
            promise.reject("UPLOAD_ERROR", "파일 업로드에 실패하였습니다\n다시 시도해주세요", e);
        }
    }




}
