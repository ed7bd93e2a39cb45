<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=utf-8"><title>交通消息</title></head>
<body>
<table>
<tbody>
<tr><td><strong><font size="3">2026-12-16</font></strong></td></tr>
<tr><td><font size="1">發佈時間 08:15</font><font size="2">紅磡海底隧道九龍入口交通繁忙，車龍伸延至漆咸道北。</font></td></tr>
<tr><td><font size="1">發佈時間 07:58</font><font size="2">獅子山隧道往九龍方向有車輛故障，一條行車線封閉。</font></td></tr>
<tr><td><font size="1">發佈時間 07:40</font><font size="2">屯門公路近汀九一段交通恢復正常。</font></td></tr>
</tbody>
</table>
</body>
</html>
