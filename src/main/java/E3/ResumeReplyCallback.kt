package E3

typealias ResumeReplyCallback = O6.ReplyCallback
