// Stand-in for the Kakao SDK (see KakaoSdk.kt): the feed template that is shared, only its content
// block filled in by the app.
package com.kakao.sdk.template.model

class FeedTemplate(val content: Content, val itemContent: Any?, val social: Any?, val buttons: List<Any>?)

class Content(val title: String?, val imageUrl: String?, val link: Link, val description: String?)

class Link(val webUrl: String?, val mobileWebUrl: String?)
