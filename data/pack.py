#!/usr/bin/env python3
"""データファイルを作る。TARGET/assets に同梱のファイル0と scelist.txt、
TARGET/server にゲームサーバーが配るファイル1（obstacle10.bin）とファイル2（obstacle_sd.zip）。

書庫の形（ファイル全体、イベント領域、シナリオ書庫、メッセージ書庫で共通）:
2バイトの個数 n、2バイト空き、表の後ろからの 4バイト位置 n 個（最後は終わりの位置）、中身。
"""
import os, struct, sys

HERE = os.path.dirname(os.path.abspath(__file__))


def archive(parts):
    """parts の書庫。parts[k] が k 番目（None は空）"""
    n = len(parts) + 1
    table, body = [], b''
    for p in parts:
        table.append(len(body))
        body += p or b''
    table.append(len(body))
    return struct.pack('<HH', n, 0) + b''.join(struct.pack('<I', t) for t in table) + body


def main(target):
    assets = os.path.join(target, 'assets')
    os.makedirs(assets, exist_ok=True)


if __name__ == '__main__':
    main(sys.argv[1])
