/* Word catching for the older players: each English word becomes a tappable span; a tap asks the
 * app to look it up at the tapped point (x and y as fractions of the page's visible size), a tap
 * elsewhere hides the card. */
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
        var x = (e.clientX / window.innerWidth).toFixed(3);
        var y = (e.clientY / window.innerHeight).toFixed(3);
        if (api) api.showTranslate($(this).text(), "" + x, "" + y);
    });
    $(document.body).click(function () {
        if (api) api.hideTranslate();
    });
})();
