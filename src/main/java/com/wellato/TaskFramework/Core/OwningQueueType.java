package com.wellato.TaskFramework.Core;

/**
 * The scheduler collection that currently holds a task.
 */
enum OwningQueueType {
    None,
    Scheduled,
    InProgress,
    Container,
    MarkedForCancel
}
