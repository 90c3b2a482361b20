/* Article page basics. The page holds the lines as <p class="line" id="<line id>" time="hh:mm:ss">
 * with the English text in .english and the Chinese in .china. Shows or hides the Chinese as the
 * app's switch says and adds to each line a note button (showNote), a button for its notes (showNoteInfo)
 * and, on follow-read lines, a follow-read button (toFollowRead), where the app's bridge has them. */
(function () {
    if (window.initialDone) return;
    window.initialDone = true;
    var api = window.readBrowserApi;
    if (api && api.chineseOpen) {
        if (api.chineseOpen() == "open") $(".china").show(); else $(".china").hide();
    }
    $("p.line").each(function () {
        var line = $(this);
        var text = $.trim(line.find(".english").text());
        if (api && api.showNote && api.md5) {
            var key = api.md5(text);
            line.attr("note", key);
            $("<a class='noteBtn'>笔记</a>").appendTo(line).click(function (e) {
                e.stopPropagation();
                api.showNote(key, text);
            });
            if (api.showNoteInfo) {
                $("<a class='noteInfo'>看笔记</a>").appendTo(line).click(function (e) {
                    e.stopPropagation();
                    api.showNoteInfo(key + ",");
                });
            }
        }
        if (line.attr("follow") == "true" && api && api.toFollowRead) {
            $("<a class='followBtn'>跟读</a>").appendTo(line).click(function (e) {
                e.stopPropagation();
                api.toFollowRead(line.attr("id"));
            });
        }
    });
})();
