package events

typealias ResumeData = ActivityLifecycleEvent
