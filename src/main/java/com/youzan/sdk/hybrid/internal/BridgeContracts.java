package com.youzan.sdk.hybrid.internal;

import android.view.View;
import android.view.ViewGroup;

/**
 * Contracts between the JS bridge, the URL router and the container view.
 */
public interface BridgeContracts {
    interface EventDispatcher {
        /**
         * 交给JS调用native的原生桥接器，通过event name找到相应的处理器，由相应处理器处理相关数据。
         */
        boolean dispatch(String name, String data);
    }

    interface ViewCallback {
        /**
         * 对重定向url进行筛选操作，对可以处理的url给出提示。
         *
         * @param url
         * @return true是可以，false是不可以
         */
        boolean canHandle(String url);

        /**
         * 处理url，统一处理
         *
         * @param container   Url重定向内容的容器
         * @param url         重定向地址
         * @param forceOrigin 是否强制使用默认处理器
         * @return 是否由匹配的处理器打开
         */
        boolean openUrl(ViewGroup container, String url, boolean forceOrigin);

        /**
         * 快捷方法，不强制使用默认处理器。
         */
        boolean openUrl(ViewGroup container, String url);

        /**
         * Hands the view that now shows content to the container as its active client.
         */
        void setDelegate(ClientView clientView);

        /**
         * 对url进行处理后，加载内容。
         *
         * @param view the view with content
         */
        void attachView(View view);

        /**
         * 对url加载过程中的异常进行处理。
         *
         * @param e exception for handle
         */
        void onError(Exception e);
    }
}
