package bridge

typealias ResumeReplyCallback = ReplyCallback
