// The tour line page (TourLineMapActivity and its _SdkMap twin load the guide map page): draws
// the chosen line over the spots and walks it stop by stop, narrating each stop on arrival and
// walking on when the narration ends, to the line's end. The screen calls
// lineTest.changePointPlay(start, stop), lineTest.autoAnimateStop() and
// lineTest.autoPlayFinish(path) by loadUrl("javascript:..."). Loaded after footline.js: on
// other screens' bridges the calls go to its lineTest (the footprint replay).
var lineTest = (function (other) {
  var stops = [], timer = null, walking = false;

  function tourLineScreen() {
    return bridge("getCurrentRouteJson");
  }

  function stopTimer() {
    if (timer) { clearInterval(timer); timer = null; }
  }

  // arrived at a stop: the screen is told, and its narration starts (a prompt when it has none)
  function arrive(index) {
    var s = stops[index];
    me = {lat: s.lat, lng: s.lng, acc: 0};
    playing = s.id;
    draw();
    Android.sendPlayFootIndex(index);
    if (s.audio !== "1" || !Android.audioStart(s.id, true)) { Android.startAnalgoNoPlay(); }
  }

  // moves the walker from one stop to another in 20 steps, 100 ms apart
  function changePointPlay(start, stop) {
    var a = stops[start], b = stops[stop], step = 0;
    stopTimer();
    if (!a || !b) { return; }
    walking = true;
    Android.footAnimStart();
    timer = setInterval(function () {
      step++;
      me = {lat: a.lat + (b.lat - a.lat) * step / 20, lng: a.lng + (b.lng - a.lng) * step / 20, acc: 0};
      draw();
      if (step === 20) { stopTimer(); arrive(stop); }
    }, 100);
  }

  function autoAnimateStop() {
    stopTimer();
    walking = false;
    playing = "";
    draw();
  }

  // the stop's narration has ended: on to the next stop, or the walk is over
  function autoPlayFinish(path) {
    if (!walking) { return; }
    var index = -1;
    for (var i = 0; i < stops.length; i++) { if (stops[i].id === playing) { index = i; } }
    if (index >= 0 && index < stops.length - 1) {
      changePointPlay(index, index + 1);
    } else {
      walking = false;
      Android.footAnimFinish();
    }
  }

  // on the tour line screen the page shows the line instead of the guide map
  var guideMapOnload = window.onload;
  window.onload = function () {
    if (!tourLineScreen()) { if (guideMapOnload) { guideMapOnload(); } return; }
    spots = parse(Android.getSpotInfo(), {Info: []}).Info;
    stops = parse(Android.getCurrentRouteJson(), {Info: []}).Info;
    tourLine = {spots: stops};
    computeBounds();
    drag();
    draw();
    window.onresize = draw;
    Android.pageLoadFinish();
    if (stops.length > 0) { Android.sendPlayFootIndex(0); }
  };

  // a call for this screen, else for the other script's lineTest
  function either(mine, name) {
    return function () {
      if (tourLineScreen()) { return mine.apply(null, arguments); }
      if (other && other[name]) { return other[name].apply(other, arguments); }
    };
  }

  var api = {};
  for (var name in other) { api[name] = other[name]; }
  api.changePointPlay = either(changePointPlay, "changePointPlay");
  api.autoAnimateStop = either(autoAnimateStop, "autoAnimateStop");
  api.autoPlayFinish = either(autoPlayFinish, "autoPlayFinish");
  return api;
})(typeof lineTest === "undefined" ? null : lineTest);
