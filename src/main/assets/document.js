// Page functions that DocumentView and the reader call through "javascript:" URLs.

var pendingDocument = "";

function mainDocument() {
    return document.getElementById("main_document");
}

function setMainDocument(html) {
    mainDocument().innerHTML = html;
}

// Large documents come in parts; the part marked last shows the whole text.
function pushMainDocument(html, last) {
    pendingDocument += html;
    if (last) {
        setMainDocument(pendingDocument);
        pendingDocument = "";
    }
}

// A tapped verse reports its index to the app.
function select(element) {
    window.location.href = "select://" + element.id;
}

function highlightSentenceAt(index) {
    var old = document.querySelectorAll(".highlight");
    for (var i = 0; i < old.length; i++) {
        old[i].classList.remove("highlight");
    }
    var verse = document.getElementById(String(index));
    if (verse) {
        verse.classList.add("highlight");
        verse.scrollIntoView({block: "center"});
    }
}

function addRule(selector, declarations) {
    var sheet = document.getElementById("app_style");
    if (!sheet) {
        sheet = document.createElement("style");
        sheet.id = "app_style";
        document.head.appendChild(sheet);
    }
    sheet.appendChild(document.createTextNode(selector + " { " + declarations + " }\n"));
}

function setColors(text, background, highlight) {
    document.body.style.color = text;
    document.body.style.backgroundColor = background;
    addRule(".highlight", "background-color: " + highlight + ";");
}

function setClassTextColor(className, color) {
    addRule("." + className, "color: " + color + ";");
}

function setFontFamily(family) {
    document.body.style.fontFamily = family;
}

function setFontSize(size) {
    document.body.style.fontSize = size + "px";
}

function setFont(family, size) {
    setFontFamily(family);
    setFontSize(size);
}

// The spacing is a percentage, e.g. 150 for one and a half lines.
function setLineSpacing(percent) {
    document.body.style.lineHeight = (percent / 100) + "";
}

function setNightModeEnabled(enabled) {
    if (enabled) {
        document.body.classList.add("night");
    } else {
        document.body.classList.remove("night");
    }
}

// Readings above the text are shown or hidden; the size is a percentage of the ruby line height.
function setRubySettings(enabled, size) {
    addRule("rt", "display: " + (enabled ? "ruby-text" : "none") + ";");
    addRule("ruby", "line-height: " + (size / 100) + ";");
}
