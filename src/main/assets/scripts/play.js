/* Line sync. Tells the app each line's id and start time (addLine, in page order), seeks the
 * player when a line is tapped (play) and lets the app mark the line that is playing
 * (playController.selectLine / readerController.selectLine). */
(function () {
    if (window.playController) return;
    var api = window.readBrowserApi;
    window.playController = window.readerController = {
        selectLine: function (id) {
            $("p.line").removeClass("playing").css("background-color", "");
            var line = $(document.getElementById(id));
            line.addClass("playing").css("background-color", "#fff3d6");
            if (line.length) window.scrollTo(0, Math.max(0, line.offset().top - window.innerHeight / 3));
        }
    };
    $("p.line").each(function () {
        var line = $(this);
        if (api) api.addLine(line.attr("id"), line.attr("time"));
        line.click(function () {
            if (api) api.play(line.attr("id"), line.attr("time"));
        });
    });
})();
