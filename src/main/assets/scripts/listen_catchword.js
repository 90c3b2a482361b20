/* Word catching for the power player: as catchword.js, but the app also gets the line the word is
 * in (showTranslate(word, sentence, x, y)). */
(function () {
    if (window.catchWordDone) return;
    window.catchWordDone = true;
    var api = window.readBrowserApi;
    $(".english").each(function () {
        var el = $(this);
        el.html(el.text().replace(/([A-Za-z][A-Za-z'-]*)/g, "<span class='w'>$1</span>"));
    });
    $("span.w").click(function (e) {
        e.stopPropagation();
        var sentence = $.trim($(this).closest(".english").text());
        var x = (e.clientX / window.innerWidth).toFixed(3);
        var y = (e.clientY / window.innerHeight).toFixed(3);
        if (api) api.showTranslate($(this).text(), sentence, "" + x, "" + y);
    });
    $(document.body).click(function () {
        if (api) api.hideTranslate();
    });
})();
