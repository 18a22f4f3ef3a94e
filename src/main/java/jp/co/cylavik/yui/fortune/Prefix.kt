/*
 * Holds app-wide constants and URL builders in a companion object: app and item codes, menu
 * labels, server endpoints, Japanese user messages and long display texts. Each fortune API URL
 * starts from fortuneApiUrl(), which uses then() with forDebug to choose the development or
 * production host, so changing forDebug changes every derived endpoint together.
 * appraisalBirthdayValue and displaySize are the only mutable fields, and they are shared
 * process-wide by whatever code reads or assigns them. Members are reached as Prefix.member, with
 * no instance needed.
 */
package jp.co.cylavik.yui.fortune

import android.graphics.Point

@Suppress("SpellCheckingInspection")
abstract class Prefix{
    companion object{

        const val appName = "月野しずく占い"
        internal const val appCode = "YUI"
        const val projectName = "ShizukuFortune"
        const val externalAppCode = "gthiari"
        internal const val onayamiAppCode = "YUP"
        /**
         * A var rather than a const, so any caller can overwrite it and every other reader sees
         * the new value.
         */
        var appraisalBirthdayValue: String = ""
        internal const val packageName = "jp.co.cylavik.yui.fortune"



        /**
         * arrayListOf returns a mutable list, so callers holding this reference can add or remove
         * categories at runtime.
         */
        val menuCategories = arrayListOf(
            "完全無料",
            "特別パック",
            "年運",
            "人生",
            "出会い",
            "恋愛",
            "不倫",
            "復縁",
            "結婚",
            "仕事",
            "あの人の気持ち",
            "片想い",
            "2人の宿縁",
            "官能",
            "恋の行方",
            "苦しい恋",
            "復活愛",
            "特別価格あの人の気持ち"
        )

        /**
         * The first three keys describe the user and the last three the matching fields of the
         * other person, in the same order.
         */
        val useProfiles = arrayListOf("fullName", "birthday", "gender", "targetFullName", "targetBirthday", "targetGender")

        val tarotRecommendItemcds = listOf("free013", "free011", "free010")

        val seeThroughRecommendItemcd = listOf("free012", "free014", "free015")

        /**
         * Matching against this list works by exact label, and its only entry also appears in
         * menuCategories.
         */
        val hasProblemAppleReviewCategory = arrayListOf("官能")

        const val fortuneApiAuthId = "YOUR_API_AUTH_ID"
        const val fortuneApiAuthPassword = "YOUR_API_AUTH_PASSWORD"
        const val productionDomain = "app-api.example"
        const val developmentDomain = "api-test-new.example"
        fun fortuneApiUrl(): String = "https://" + (then(forDebug, developmentDomain) ?: productionDomain)

        fun resultApiAuthId(): String = if (forDebug) fortuneApiAuthId else fortuneApiAuthId
        fun resultApiAuthPassword(): String = if (forDebug) fortuneApiAuthPassword else fortuneApiAuthPassword
        fun segment(): String = "getsugaku"

        fun contentsInfoUrl(appCode: String): String = fortuneApiUrl() + "/" + segment() + "/" + appCode + "/" + "contents_info"
        fun preResultUrl(appCode: String, itemcd: String): String = fortuneApiUrl() + "/" + segment() + "/" + appCode + "/" + itemcd + "/" + "preresult"
        fun lastUpdateUrl(appCode: String): String = fortuneApiUrl() + "/" + segment() + "/" + appCode + "/" + "last_update"
        fun resultUrl(appCode: String, itemcd: String): String = fortuneApiUrl() + "/" + segment() + "/" + appCode + "/" + itemcd + "/" + "result"

        /**
         * Being const, this flag fixes both the API host and the isTest query value at compile
         * time.
         */
        const val forDebug = false

        const val skipReleasedCheck = false
        const val skipPurchase = false
        const val skipMonthlyContractStatusCheck = false

        val inputEditTextLength = 8

        const val inquiryAddress = "info@corp.example"

        /**
         * Starts as a Point at (0, 0) and keeps those values until some code assigns a real size.
         */
        var displaySize = Point()
        const val lineDefaultDisplayWidth = 568

        fun advertisingUrl(adNumber: Int): String = "https://corp.example/dev/ad_android/" + projectName + "/ad" + adNumber.toString() + ".html"

        /**
         * Can be const because it only concatenates compile-time constants.
         */
        const val appManagerDataUrl = "https://app.example/AppManager/apps/show?packagename=" + packageName

        const val appType = 1

        const val gcmSenderId = "YOUR_GCM_SENDER_ID"

        const val gcmAddTermUrl = "https://app.example/GCMServer/register"

        const val concourseResultApiUrl = "https://partner.example/api/gthiari/Fortune.php?"

        const val concourseResultSubMenuApiUrl = "https://partner.example/api/gthiari/Fortune.SubMenu.php?"

        fun sendPurchaseDataUrl(): String = "https://api-test-new.example/gazer/purchase?"

        const val iconAdDataUrl = "https://app.example/AppManager/apps/sort/recent?os=android&num=15"

        fun iconAdImageUrl(projectName: String): String = "https://hp-img.example/dev/app/images/Icon@2x-" + projectName + ".png"

        const val purchaseHeader = ""

        internal const val fortuneAppNaviUrl = "https://app.example/osusume/osusumes"

        /**
         * With forDebug false, then() returns null, so the query ends in "flag[isTest]=false".
         */
        fun newAppInfoGeneratorUrl(): String = "https://app.example/NewAppInfoGenerator/json/show?flag[isAndroid]=true&flag[isTest]=" + (then(forDebug, "true") ?: "false")

        internal const val connectionErrorMainMessage = "サーバーとの通信に失敗しました。"
        internal const val connectionErrorSubMessage = "通信環境をお確かめ下さい。"
        internal const val isReviewdMainMessage = "レビューのお願い"
        internal const val isRecommendMessage = "いつもご利用誠にありがとうございます。こちらの鑑定は「★５のレビュー」を頂くことで、無料開放される特別メニューとなっております。"
        internal const val preResultProfileNothingMainMessage = "プロフィールが登録されていません。"
        internal const val preResultProfileNothingSubMessage = "OKを押すとプロフィール登録画面へ移動します。"
        internal const val preResultProfileShortageMainMessage = "プロフィール情報が不足しています。"
        internal const val preResultProfileShortageSubMessage = "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。"

        internal const val monthlyContractPurchaseId = "jp.co.cylavik.yui.fortune.monthly"

        /**
         * gifMenuFirstText, gifMenuSecondText and gifMenuItemcd each hold four entries, and index
         * i of each list goes with the same menu item, so an entry added or removed in one needs
         * the same change in the other two.
         */
        val gifMenuFirstText = listOf(
            "「私のことどう想っているの？」\nあの人の気持ちが分からず不安になる日……",
            "こじれてしまった2人の仲……\nでもまだ好き。修復できる？",
            "「運命の相手に出会いたい」\n身近過ぎて気づいていないだけ。\n運命の相手……思ったよりも近くにいます",
            "あなたとあの人。\n2人はどんな運命の繋がりがあるのか……\n「この恋を成就させたい」\nと願うあなたのための鑑定です。"
        )

        val gifMenuSecondText = listOf(
            "あの人があなたに抱く想い……\nここで包み隠さずお伝えします！",
            "あなたと同じ想いをあの人も感じているでしょう。\nその想いを今ここで、全てお伝え致します。",
            "あなたがその異性の存在に気づくため\n今の状況をクリアにしていきましょう。",
            "この恋が一体どうなっていくのか。\n2人を待つ恋の最後までをお見せします。"
        )

        val gifMenuItemcd = listOf("love303", "love5075", "marriage003", "love201")

        // Returns other when receiver is true, otherwise null
        fun <T> then(receiver: Boolean, other: T): T? = if (!receiver) null else other

        const val mailTitle = "問い合わせ：" + projectName

        /**
         * The ${appName} template is allowed in a const because appName is itself const, and the
         * body contains the literal marker <description> after the device-info label.
         */
        const val mailBody =
            "平素は${appName}をご愛顧いただき誠にありがとうございます。\n" +
            "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますよう" +
            "お願いいたします。\n\n" +
            "◆端末情報：<description>" + "\n" +
            "◆メニュー名：" + "\n" +
            "◆お名前：" + "\n" +
            "◆お問い合わせ内容：" + "\n\n\n"

        const val dailyFortuneItemcd = "free001"
        const val basicFortuneItemcd1 = "free002"
        const val basicFortuneItemcd2 = "free003"
        /**
         * Aliases dailyFortuneItemcd, so both names resolve to "free001".
         */
        internal const val slideDailyFortuneItemcd = dailyFortuneItemcd
        internal const val partlyMaxIndexNumber = 3

        /**
         * Like the two texts below it, this is assembled at compile time, with "\n\n" between
         * sections and "\n" between lines.
         */
        const val divinationIntroduction1 = "特別な鑑定法：クリアリーディング" +
            "\n\n" + "月野しずくの鑑定ではあなたの誕生日を基にどんな性格か、どんな判断をするのか、そしてクリアタロットを切ることにより今後どうなるのかを明らかにしていきます。" +
            "\n" + "闇雲に前に進むことほど苦しい事はありません。月野しずくの鑑定ではそこに" +
            "\n" + "光を与え、みえなかったものを「クリア」にしていきます。" +
            "\n\n" + "鑑定①　クリアリーディング" +
            "\n\n" + "クリアリーディングではあなたがどんな光を持って生まれてきたのか、どんな光で周りを照らしているのか。その光についてリーディングしていきます。" +
            "\n" + "今の状況や自分自身をクリアにしてどんな光を放っているのか……" +
            "\n" + "このリーディングではその状況を明らかにしていきます。" +
            "\n\n" + "鑑定②　クリアタロット" +
            "\n\n" + "本タロットでは今の状況を明らかにするためのタロットです。" +
            "\n" + "今の状況や次どんなことが起こるのか、気持ちや現実……" +
            "\n" + "そのすべてをタロットに映し出し、明らかにしていきましょう。"

        const val fortuneTellerText1 = "2019年1月にYoutubeチャンネルを開設して以来、的確なリーディング動画が人気を博し現在Youtubeのチャンネル登録者数13万人弱を誇り、チャンネル登録者数日本一の占い師として君臨。その再生数は1500万回と桁違いの人気を見せている。" +

            "\n\n" + "柔らかな口調と、的確なアドバイスが人気を博し、直接見てもらいたいという依頼が殺到。顔出しNGながらも、雑誌やTVなど様々なメディアで活躍の場を広げている。タロットリーディングをはじめ、暦の原理や、星の動きにも精通し幅広い占いへの見識を研究し、今必要なメッセージを多くの読者に伝えている。" +

            "\n\n" + "◆雑誌" +
            "\n" + "《雑誌　ゆほびか2020年1月号》 2020年の金運アップ方法について。" +
            "\n" + "《雑誌　ゆほびか2020年2月号》 金運アップ方法について。" +
            "\n" + "《雑誌　My Calendar冬号》 2020年の開運方法について。"

        const val fortuneTellerText2 = "ようこそ、しずくの世界へ。\n" +
            "「わからない」や「不安」な感情……闇雲の中では、自分が見えなくなったり、相手が見えなくなったりして手探りの状態が続きます。暗い中を進むと、目的地が見えなかったり、方向を間違ったり。感情はあらぬ方向へと向かいます。\n" +

            "このクリアリーディングは「見えなかったものに光」を当てることを大事にしています。自分でも見えていなかった心の中の感情や、大好きなあの人の気持ち。見えなかった未来や現状……\n" +
            "時には明るく照らしだす太陽のように。時には優しく照らす月の光のように……\n" +
            "あなたの感情を解放と安心、喜びに変えられるように。光を照らしクリアにしていきます。" +

            "\n" +

            "あなたがいつでも笑顔でいられるように。幸せをつかむお手伝いをさせて下さい。\n"+
            "\n"+
            "月野しずく"
    }
}
