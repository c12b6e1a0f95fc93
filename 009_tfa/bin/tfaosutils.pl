#!/usr/bin/perl
# File helper of the TFA daemon, run by oracle.rat.tfa.util.FileHelper as
#   tfaosutils.pl du DIR                      prints the bytes held by the files under DIR
#   tfaosutils.pl chmod -perm=MODE~~-path=F   sets the octal MODE of F
#   tfaosutils.pl cp SRC DST ISDIR            copies SRC to DST (into the folder DST when ISDIR is 1)
#   tfaosutils.pl getfileowner F              prints the name of F's owner
# A failure prints a line starting "ERROR:" and exits 1.
use strict;
use warnings;
use File::Basename;
use File::Copy;
use File::Find;

my $verb = shift @ARGV // '';
if ($verb eq 'du') {
    my $sum = 0;
    find(sub { $sum += -s $_ if -f $_ }, $ARGV[0]);
    print "$sum\n";
} elsif ($verb eq 'chmod') {
    my ($perm, $path) = ($ARGV[0] // '') =~ /^-perm=([0-7]+)~~-path=(.+)$/ or fail("bad arguments");
    chmod(oct($perm), $path) or fail("$path: $!");
    print "OK\n";
} elsif ($verb eq 'cp') {
    my ($src, $dst, $isdir) = @ARGV;
    $dst = "$dst/" . basename($src) if ($isdir // '') eq '1';
    copy($src, $dst) or fail("$src: $!");
    print "OK\n";
} elsif ($verb eq 'getfileowner') {
    my @st = stat($ARGV[0]) or fail("$ARGV[0]: $!");
    print scalar(getpwuid($st[4])) // $st[4], "\n";
} else {
    fail("unknown command $verb");
}

sub fail {
    print "ERROR: $_[0]\n";
    exit 1;
}
