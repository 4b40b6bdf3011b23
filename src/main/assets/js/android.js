// Messages from the page go to the app, which shows them as a toast.
window.alert = function (message) {
    if (window.android) {
        window.android.alert(String(message));
    }
};
