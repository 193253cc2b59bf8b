var jsInfo={"style":2};
function radioAudio(){return document.getElementsByTagName("audio")[0];}
function play(){var a=radioAudio();if(a){a.play();}}
function isPlaying(){var a=radioAudio();return (a&&!a.paused)?1:0;}
function getJson(){var a=radioAudio();return a?JSON.stringify({"src":a.currentSrc,"currentTime":a.currentTime}):"";}
var jsFinished=true;
